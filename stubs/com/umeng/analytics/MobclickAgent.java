// Stand-in for the Umeng analytics SDK (no analytics service here): logs the session's resume and
// pause.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.i("Umeng", "session resume");
	}

	public static void onPause(Context context) {
		Log.i("Umeng", "session pause");
	}
}
