// Stand-in for the Pujia ad SDK (no ad network here): a banner is a plain view put into the given
// layout.
package com.pujia.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pujia.api.listener.PujiaABListener;

public class PujiaABManager {
	private static final PujiaABManager instance = new PujiaABManager();

	public static PujiaABManager getInstance() {
		return instance;
	}

	public void init(Context context, String appKey) {
	}

	public void loadBannerAD(Activity activity, ViewGroup layout, PujiaABListener listener) {
		TextView banner = new TextView(activity);
		banner.setText("Pujia banner");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.YELLOW);
		layout.addView(banner);
		listener.onSuccess();
	}
}
