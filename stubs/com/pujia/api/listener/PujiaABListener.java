// Stand-in for the Pujia ad SDK (no ad network here): the banner's listener.
package com.pujia.api.listener;

public interface PujiaABListener {
	void onSuccess();

	void onFailure();
}
