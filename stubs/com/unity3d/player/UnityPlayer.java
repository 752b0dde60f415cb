// Stand-in for the Unity engine's player (the game itself is not part of this project). A plain
// FrameLayout; what reaches the game is logged under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";

	public UnityPlayer(Activity activity) {
		super(activity);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor) {
		Log.i(TAG, "init gles_mode=" + glesMode);
	}

	public View getView() {
		return this;
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp " + keyCode);
		return true;
	}

	/**
	 * Only logs here; Unity calls the named method on the named GameObject with the message.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
