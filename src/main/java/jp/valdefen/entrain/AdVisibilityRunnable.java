/*
 * Shows or hides the activity's banner view when run; hiding uses INVISIBLE, so the banner keeps
 * its layout space.
 */
package jp.valdefen.entrain;

import android.view.View;

class AdVisibilityRunnable implements Runnable {
	final TrainActivity activity;
	private final boolean enabled;
	
	AdVisibilityRunnable(TrainActivity activity, final boolean enabled){
		this.activity = activity;
		this.enabled = enabled;
	}
	
	@Override
	public void run() {
		if (enabled) {
			activity.mAdView.setVisibility(View.VISIBLE);
		} else {
			activity.mAdView.setVisibility(View.INVISIBLE);
		}
	}
}
