/*
 * Drives purchases from inappbillingStart, through the confirmation AlertDialog, to the result fed
 * back to the store activity, with IabHelper deciding payment and ownership. Results are read from
 * dialog messages, toasts, the banner's visibility, Unity log lines and IabHelper.ownedPurchases.
 * own() fills ownedPurchases directly to model items already owned or left unconsumed.
 */
package jp.valdefen.entrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.Purchase;

public class BillingTest extends AppTest {
	private static final String COIN = "jp.valdefen.entrain.coin_100";
	private static final String RECOVERED = "jp.valdefen.entrain.coin_500";

	/**
	 * Always reads the most recent AlertDialog, so call it right after the dialog in question.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idles after the click so that purchase and consume callbacks posted to the main looper run
	 * before the test checks anything.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}

	// ゲームからの購入開始。購入確認で続行し、ストアの画面にresultCodeを返す
	private TrainActivity buy(String sku, int resultCode) {
		TrainActivity activity = start();
		activity.inappbillingStart(sku);
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		// This is null when IabHelper found the SKU already owned and answered without starting an
		// activity; then no result is fed back.
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		if (store != null) {
			shadowOf(activity).receiveResult(store.intent, resultCode, null);
			idle();
		}
		return activity;
	}

	private static void own(String sku) {
		IabHelper.ownedPurchases.put(sku, new Purchase(sku));
	}

	@Test
	public void unpaidPurchaseGrantsNothing() {
		buy(COIN, Activity.RESULT_CANCELED);
		assertEquals("「コイン100枚」を購入します。利用規約をご確認の上、続行してください。", message());
		assertFalse(unityGot("coin_100"));
		// A canceled store result comes back as USER_CANCELED, so nothing is recorded as owned.
		assertTrue(IabHelper.ownedPurchases.isEmpty());
	}

	@Test
	public void paidConsumableIsConsumedAndGranted() {
		buy(COIN, Activity.RESULT_OK);
		assertEquals("「コイン100枚」を購入しました。", ShadowToast.getTextOfLatestToast());
		assertTrue(unityGot("coin_100"));
		// Payment put the purchase into ownedPurchases and consuming removed it again, which
		// leaves the map empty.
		assertTrue(IabHelper.ownedPurchases.isEmpty());
		// Pausing dispatches analytics. The exact log match means the purchase page was the only
		// page queued since the last dispatch.
		controller.pause();
		assertTrue(logged("GoogleAnalytics", "dispatch [/buy/" + COIN + "]"));
	}

	@Test
	public void adsRemoverHidesBannerAcrossRestart() {
		TrainActivity activity = buy(AppConsts.ITEM_ID_ADS_REMOVER, Activity.RESULT_OK);
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
		assertTrue(unityGot("ads_remover"));
		assertTrue(IabHelper.ownedPurchases.containsKey(AppConsts.ITEM_ID_ADS_REMOVER));
		// A fresh activity still hides the banner, so the ads state outlives the first activity.
		assertEquals(View.INVISIBLE, start().mAdView.getVisibility());
	}

	@Test
	public void ownedAdsRemoverShowsAlreadyBought() {
		own(AppConsts.ITEM_ID_ADS_REMOVER);
		TrainActivity activity = buy(AppConsts.ITEM_ID_ADS_REMOVER, Activity.RESULT_OK);
		// launchPurchaseFlow answered ITEM_ALREADY_OWNED (7), and the activity still hides ads and
		// saves enableAdView as false.
		assertEquals("このアイテムは購入済みです。", message());
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
		assertFalse(new Config(activity).getEnableAdView());
	}

	@Test
	public void checkAdsStateHidesBannerWhenAdsRemoverOwned() {
		TrainActivity activity = start();
		activity.checkAdsStateFromInventory();
		idle();
		// With an empty inventory the banner stays visible. After own(), the next inventory query
		// contains the ads remover.
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
		own(AppConsts.ITEM_ID_ADS_REMOVER);
		activity.checkAdsStateFromInventory();
		idle();
		assertEquals(View.INVISIBLE, activity.mAdView.getVisibility());
	}

	@Test
	public void unconsumedItemIsRecoveredOnContinue() {
		own(RECOVERED);
		TrainActivity activity = start();
		activity.inappbillingStart(COIN);
		idle();
		// The leftover coin_500 takes the place of the requested coin_100 in the dialog.
		assertTrue(message().contains("「コイン500枚」"));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(unityGot("coin_500"));
		assertTrue(IabHelper.ownedPurchases.isEmpty());
	}

	@Test
	public void consumeFailures() {
		// 8（未所持）は遅延のお知らせ
		own(RECOVERED);
		TrainActivity activity = start();
		activity.inappbillingStart(COIN);
		idle();
		// Cleared after the dialog opened on coin_500, so the consume that the click starts finds
		// nothing.
		IabHelper.ownedPurchases.clear();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("購入の反映に時間がかかっています。しばらくしてから再度お試しください。", message());
		// その他の失敗は再実行し、3回目でエラー
		own(RECOVERED);
		// While offline, every consume answers SERVICE_UNAVAILABLE (2), so no attempt succeeds and
		// the coin is never granted.
		setOffline();
		activity.inappbillingStart(COIN);
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("通信エラーが発生しました。時間をおいて再度お試しください。", message());
		assertFalse(unityGot("coin_500"));
	}

	@Test
	public void termsLinkOpensTermsPage() {
		TrainActivity activity = start();
		activity.inappbillingStart(COIN);
		idle();
		// The neutral button starts an intent whose data is R.string.url_terms.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.url_terms), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
