/*
 * Callback of the auto-login waiting dialog: it reports an event, closes the dialog and sets
 * loadingFinished, which stops AKeyTimeoutTask from starting registration.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.widget.LoadingCallback;
import com.valnetec.sdk.ui.widget.LoadingDialog;

class LoginWaitCallback implements LoadingCallback {
	
	private final AKeyLoginPage page;
	
	LoginWaitCallback(AKeyLoginPage page) {
		this.page = page;
	}

	@Override
	public void onCallback() {
		SdkApi.onEvent("CLBASA", null, false);
		LoadingDialog.loadingDismiss();
		page.loadingFinished = true;
	}
}
