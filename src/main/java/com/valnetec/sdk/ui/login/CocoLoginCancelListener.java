/*
 * When clicked, closes the step dialog of the password-login callback it wraps, ending the
 * error-27 prompt.
 */
package com.valnetec.sdk.ui.login;

import android.view.View;

class CocoLoginCancelListener implements View.OnClickListener {
	final CocoLoginCallback callback;

	CocoLoginCancelListener(CocoLoginCallback cb) {
		callback = cb;
	}

	@Override
	public void onClick(View arg0) {
		callback.dialog.close();
	}
}
