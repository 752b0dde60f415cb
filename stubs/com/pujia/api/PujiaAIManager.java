// Stand-in for the Pujia ad SDK (no ad network here): an interstitial is a plain dialog.
package com.pujia.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pujia.api.listener.PujiaAIListener;

public class PujiaAIManager {
	private static final PujiaAIManager instance = new PujiaAIManager();

	public static PujiaAIManager getInstance() {
		return instance;
	}

	public void init(Context context, String appKey) {
	}

	public void show(Activity activity, final PujiaAIListener listener) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Pujia interstitial");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				listener.onClosed();
			}
		});
		dialog.show();
		listener.onSuccess();
	}
}
