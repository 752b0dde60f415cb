// Stand-in for the Umeng analytics SDK (no analytics service here): logs its settings.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
	public static void setAppkey(String appkey) {
		Log.i("Umeng", "appkey " + appkey);
	}

	public static void setChannel(String channel) {
		Log.i("Umeng", "channel " + channel);
	}

	public static void enableEncrypt(boolean enable) {
		Log.i("Umeng", "encrypt " + enable);
	}
}
