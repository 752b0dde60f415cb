/*
 * Only stores the billing helper and activity that init receives, in static fields. productName is
 * package-private, so classes in this package set and read it directly.
 */
package jp.valdefen.entrain;

import android.app.Activity;

import jp.valdefen.iab.IabHelper;

/**
 * 課金処理のヘルパー。productNameは購入確認ダイアログに出すアイテム名。
 */
public class InAppBillingHelper {
	static String productName;
	private static IabHelper billingHelper;
	private static Activity activity;

	public static void init(IabHelper helper, Activity act) {
		billingHelper = helper;
		activity = act;
	}
}
