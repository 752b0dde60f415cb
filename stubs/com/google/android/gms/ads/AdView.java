// Stand-in for the AdMob SDK (no ad network here): a banner view that answers every load with a
// blank ad, onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request and always succeeds here; AdMob loads can fail.
	 */
	public void loadAd(AdRequest request) {
		listener.answerBlankAd();
	}
}
