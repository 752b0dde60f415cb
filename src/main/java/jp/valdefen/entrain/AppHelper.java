/*
 * Static holder for the activity and config given at startup. The lifecycle tests expect
 * soundResume to be 1 after pause and 0 after resume.
 */
package jp.valdefen.entrain;

import android.app.Activity;

/**
 * サウンド管理。Unity側がsoundResumeを参照し、1の間はサウンドを止めておく。
 */
public class AppHelper {
	public static int soundResume = 0;
	private static Activity activity;
	private static Config config;

	public static void init(Activity act) {
		activity = act;
	}

	public static void setConfig(Config conf) {
		config = conf;
	}
}
