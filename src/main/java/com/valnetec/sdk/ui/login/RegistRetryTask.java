package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.RegistApi;

/**
 * Asks for a one-key registration result for page.mid. retryCount starts at 1 and is increased
 * by RegistMidCallback after each failure.
 */
class RegistRetryTask implements Runnable {
	final RegistPage page;
	int retryCount;

	RegistRetryTask(RegistPage page) {
		this.page = page;
		retryCount = 1;
	}

	@Override
	public void run() {
		Logger.d("repeat Number= " + retryCount);
		RegistApi.RegistMid(page.mid, SdkContext.getInstance().getAppId(),
				new RegistMidCallback(this));
	}
}
