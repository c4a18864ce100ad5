/*
 * Runs three seconds after init starts the auto-login wait. It starts registration unless the
 * waiting dialog has already called back, and it always clears that flag.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.ui.widget.LoadingDialog;

class AKeyTimeoutTask implements Runnable {

	private final AKeyLoginPage page;
	
	AKeyTimeoutTask(AKeyLoginPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.loadingFinished == false) {
			LoadingDialog.loadingDismiss();
			page.startRegist();
		}
		page.loadingFinished = false;
	}
}
