// Stand-in for the Pujia ad SDK (no ad network here): the interstitial's listener.
package com.pujia.api.listener;

public interface PujiaAIListener {
	void onSuccess();

	void onFailure();

	void onClosed();
}
