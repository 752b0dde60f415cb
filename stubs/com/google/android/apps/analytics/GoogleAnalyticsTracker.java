// Stand-in for the Google Analytics SDK (no analytics service here): dispatch logs the pages
// tracked since the last dispatch.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> pages = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "session " + accountId);
	}

	public void trackPageView(String page) {
		pages.add(page);
	}

	/**
	 * Only logs and clears the queue; the Analytics SDK sends the queued hits.
	 */
	public void dispatch() {
		Log.i(TAG, "dispatch " + pages);
		pages.clear();
	}
}
