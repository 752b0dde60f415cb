/*
 * Only keeps the activity passed to init in a static field.
 */
package jp.valdefen.entrain;

import android.app.Activity;

/**
 * KumaWebAPIのヘルパー。
 */
public class KumaApiHelper {
	private static Activity activity;

	public static void init(Activity act) {
		activity = act;
	}
}
