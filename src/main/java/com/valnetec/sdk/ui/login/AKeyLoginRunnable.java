package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.CaptchaApi;

/**
 * Sends one one-click login request for the stored mid; each retry creates a new
 * callback.
 */
class AKeyLoginRunnable implements Runnable {
	final LoginPage owner;
	
	AKeyLoginRunnable(LoginPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		//call login api
		Logger.d("repeat Number= " + owner.retryCount);
		// Passes the mid saved by AKeyMidCallback, and 3 as the second argument.
		CaptchaApi.LoginAKey(owner.mid, 3, SdkContext.getInstance().getAppId(), new AKeyLoginCallback(AKeyLoginRunnable.this));
	}
}
