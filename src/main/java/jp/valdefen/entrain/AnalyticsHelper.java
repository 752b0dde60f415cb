/*
 * Wraps the shared analytics tracker in static calls: init starts a session, trackPageView queues
 * a page and dispatch sends what was queued. init must run first, because tracker stays null until
 * then.
 */
package jp.valdefen.entrain;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Googleアナリティクスのヘルパー。
 */
public class AnalyticsHelper {
	private static final String ACCOUNT_ID = "YOUR_GA_ACCOUNT_ID";
	private static GoogleAnalyticsTracker tracker;

	public static void init(Activity activity) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(ACCOUNT_ID, activity);
	}

	public static void trackPageView(String page) {
		tracker.trackPageView(page);
	}

	public static void dispatch() {
		tracker.dispatch();
	}
}
