/*
 * Runs when the cached-login loading dialog is cancelled: it logs an event, hides the dialog and
 * sets skipCacheLogin so CacheLoginCallback drops the pending reply.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.widget.LoadingCallback;
import com.valnetec.sdk.ui.widget.LoadingDialog;

class LoginDismissCallback implements LoadingCallback {
	final AccountLoginPage page;

	LoginDismissCallback(AccountLoginPage p) {
		page = p;
	}

	@Override
	public void onCallback() {
		SdkApi.onEvent("CLBASA",null, false);
		LoadingDialog.loadingDismiss();
		page.skipCacheLogin= true;
	}

}
