package com.valnetec.sdk.ui.widget;

/**
 * Cancel action of a loading dialog.
 */
public interface LoadingCallback {
	void onCallback();
}
