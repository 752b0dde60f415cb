/*
 * Drives TrainActivity through its lifecycle with Robolectric's ActivityController. Results are
 * checked in views, statics, package-private fields, log lines under fixed tags, and the paths
 * that GameServer recorded. Work posted to the main looper shows up only after idle() or a clock
 * advance, and server requests only after drain().
 */
package jp.valdefen.entrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.GameServer;

public class TrainActivityTest extends AppTest {
	// READMEの起動: 画面とスタンドインのログを表示する
	@Test
	public void startShowsLayoutAndRevealsUnity() {
		ShadowLog.stream = System.out;
		// Calls only create(), so the state before start and resume can be checked: Unity hidden
		// and splash shown.
		controller = Robolectric.buildActivity(TrainActivity.class).create();
		TrainActivity activity = controller.get();
		assertEquals(View.INVISIBLE, activity.mUnityPlayer.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		controller.start().resume().visible();
		// バナー広告の応答でUnityが表示され、スプラッシュが消える
		assertEquals(View.VISIBLE, activity.mUnityPlayer.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
		// This is an exact match, so the list printed at dispatch held only "/start".
		assertTrue(logged("GoogleAnalytics", "dispatch [/start]"));
		assertTrue(logged("AdMob", "interstitial shown: YOUR_ADMOB_INTERSTITIAL_ID"));
		System.out.println("== screen");
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Prints visible views depth-first, indenting two more spaces per level, with the resource
	 * entry name for a positive id and quoted text for a TextView. A view that is not VISIBLE is
	 * skipped together with all its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void soundLockClearsOnResumeOrUserPresent() {
		TrainActivity activity = start();
		// Pausing sets soundResume to 1, and resuming clears it while no keyguard restricts input.
		controller.pause();
		assertEquals(1, AppHelper.soundResume);
		controller.resume();
		assertEquals(0, AppHelper.soundResume);
		// キーガード中はUSER_PRESENTを待つ
		shadowOf(activity.getSystemService(android.app.KeyguardManager.class)).setinRestrictedInputMode(true);
		controller.pause().resume();
		assertEquals(1, AppHelper.soundResume);
		// With input restricted, the resume leaves 1. idle lets the broadcast be delivered before
		// the check.
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(0, AppHelper.soundResume);
	}

	@Test
	public void wakeLockHeldOnlyWithoutScreenLockMode() {
		start();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// onStart・onResumeで取り、onPause・onStopで放す
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Writes the key that Config reads straight into its preferences file, because Config has
		// no setter for it.
		controller.get().getSharedPreferences("config", 0).edit().putBoolean("screenLockMode", true).commit();
		start();
		// The check holds either way: the new activity may create no lock, leaving the released
		// one as latest, or create one it never acquires.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void backGoesToUnityAndLongMenuPressIsConsumed() {
		TrainActivity activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// BACK is key code 4. UnityPlayer logs both events and returns true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back) && activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertTrue(logged("Unity", "onKeyDown 4") && logged("Unity", "onKeyUp 4"));
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// MENU downs with no up between them are not consumed at first or 100 ms later, but are at
		// 350 ms. After onKeyUp, a new down is again not consumed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
	}

	@Test
	public void optionsMenuQuitMovesTaskBack() {
		TrainActivity activity = start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		// onPrepareOptionsMenu retitles the item, and selecting it moves the task to the back
		// instead of finishing the activity.
		assertEquals("終了", item.getTitle());
		activity.onPrepareOptionsMenu(menu);
		assertEquals("アプリを終了", item.getTitle());
		assertTrue(activity.onOptionsItemSelected(item));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void configurationChangeReachesUnity() {
		TrainActivity activity = start();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance shows the activity was not recreated. It handled the change itself and
		// passed it on to UnityPlayer.configurationChanged.
		assertSame(activity, controller.get());
		assertTrue(logged("Unity", "configurationChanged " + landscape));
	}

	@Test
	public void pujiaBannerClosesAndReloadsAfterFiveMinutes() {
		TrainActivity activity = start();
		ViewGroup banner = activity.adlayout;
		assertEquals(1, banner.getChildCount());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The close control is the last child of the content view.
		View close = content.getChildAt(content.getChildCount() - 1);
		close.performClick();
		assertEquals(0, banner.getChildCount());
		assertEquals(View.INVISIBLE, close.getVisibility());
		// Four minutes after closing, nothing has reloaded. idle runs only the posts already due
		// on the advanced clock.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		idle();
		assertSame(banner, activity.adlayout);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		idle();
		// At five minutes the banner is back in adlayout with one child, and bann is false.
		assertEquals(1, activity.adlayout.getChildCount());
		assertFalse(activity.bann);
	}

	@Test
	public void pujiaInterstitialShowsAfterPauseAndCloses() {
		TrainActivity activity = start();
		// inst goes to 1 after start, 2 after pause and 3 after resume, then back to 2 once the
		// latest dialog is dismissed.
		assertEquals(1, activity.inst);
		controller.pause();
		assertEquals(2, activity.inst);
		controller.resume();
		assertEquals(3, activity.inst);
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals(2, activity.inst);
	}

	@Test
	public void beaconKeepsItsUuidAndIsNotSentOffline() throws Exception {
		start();
		start();
		drain();
		// Two starts send two beacons carrying the same uuid, because TrackingUUID reuses the
		// stored ID.
		List<String> beacons = requests("/beacon?id=90022&uuid=");
		assertEquals(2, beacons.size());
		assertEquals(beacons.get(0), beacons.get(1));
		setOffline();
		start();
		drain();
		// An offline start sends no beacon, so the count stays at 2.
		assertEquals(2, requests("/beacon").size());
	}

	@Test
	public void dailyPresentReachesGameOncePerDay() throws Exception {
		TrainActivity activity = start();
		// The first start asks for the present, and the server's PRESENT reaches Unity. A pause
		// and resume on the same day sends no request.
		drain();
		assertTrue(unityGot(PRESENT));
		controller.pause().resume();
		drain();
		assertEquals(1, requests("/present").size());
		// 受け取った日を消すと再び問い合わせるが、本日分は受け取り済みで空の応答
		activity.getSharedPreferences("config", 0).edit().remove("dailyPresentDay").commit();
		// Clearing the log makes unityGot see only what the next request causes.
		ShadowLog.clear();
		controller.pause().resume();
		drain();
		assertEquals(2, requests("/present").size());
		assertFalse(unityGot(PRESENT));
	}

	private static List<String> requests(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String request : GameServer.requests) {
			if (request.startsWith(prefix)) {
				found.add(request);
			}
		}
		return found;
	}
}
