/*
 * Base for Robolectric tests that start TrainActivity with ShadowTrainActivity in place of KTInit.
 * The shadow applies only because this package is listed as instrumented. The @Config here is
 * Robolectric's annotation, because its single-type import wins over the app's Config in the same
 * package.
 */
package jp.valdefen.entrain;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import jp.valdefen.iab.IabHelper;
import server.GameServer;

/**
 * 署名チェックの後から起動するテストの共通部分。ゲームサーバーのスタンドインをurl_serverのポートで動かす。
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.valdefen.entrain", shadows = ShadowTrainActivity.class)
public abstract class AppTest {
	static final String PRESENT = "present_ticket";
	private static HttpServer server;
	ActivityController<TrainActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(18080, PRESENT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void reset() {
		GameServer.requests.clear();
		IabHelper.ownedPurchases.clear();
		AppHelper.soundResume = 0;
	}

	TrainActivity start() {
		controller = Robolectric.buildActivity(TrainActivity.class).setup();
		return controller.get();
	}

	// ゲームサーバーとの通信が終わるのを待ってから、UIスレッドの処理を進める
	static void drain() throws Exception {
		// The worker runs one task at a time, so this empty task completes only after every
		// request queued before it. idle then runs the UI-thread posts that those requests made.
		HttpHelper.worker.submit(new Runnable() {
			public void run() {
			}
		}).get();
		idle();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	static boolean unityGot(String item) {
		// Matches the line that UnityPlayer.UnitySendMessage logs. For example,
		// unityGot("coin_100") looks for "UnitySendMessage ItemShop.buyItem(coin_100)".
		return logged("Unity", "UnitySendMessage ItemShop.buyItem(" + item + ")");
	}

	static void setOffline() {
		// With no active network, ConnectionUtil.isConnected returns false, and
		// IabHelper.consumeAsync then answers service unavailable.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}
}
