// Stand-in for the AdMob SDK (no ad network here): the listener of AdView and InterstitialAd.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	// Every load answers with a blank ad, on the main looper.
	void answerBlankAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onAdLoaded();
			}
		});
	}
}
