/*
 * Runnable that sends one LoginAKey poll for the page's current mid, with a fresh AKeyPollCallback
 * that may post this same task again.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.CaptchaApi;

class AKeyPollTask implements Runnable {
	
	final AKeyLoginPage page;
	
	AKeyPollTask(AKeyLoginPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		Logger.d("repeat Number= " + page.pollCount);
		
		CaptchaApi.LoginAKey(page.mid, 3, SdkContext.getInstance().getAppId(),
				new AKeyPollCallback(this));
	}
}
