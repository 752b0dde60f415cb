// Stand-in for the AdMob SDK (no ad network here): an interstitial that loads a blank ad on the
// main looper and logs when it is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		listener.answerBlankAd();
	}

	/**
	 * Only logs here; AdMob's show displays the loaded full-screen ad.
	 */
	public void show() {
		Log.i("AdMob", "interstitial shown: " + adUnitId);
	}
}
