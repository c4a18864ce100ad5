/*
 * Cancel action for the auto-login loading dialog that LoginPage opens. It records the cancel
 * event, closes the dialog and sets loginHandled, so the delayed auto-login task does not start
 * one-click login.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.widget.LoadingCallback;
import com.valnetec.sdk.ui.widget.LoadingDialog;

class AutoLoginCancelCallback implements LoadingCallback {
    final LoginPage page;

    AutoLoginCancelCallback(LoginPage page) {
        this.page = page;
    }

    public void onCallback() {
        SdkApi.onEvent("CLBASA", null, false);
        LoadingDialog.loadingDismiss();
        this.page.loginHandled = true;
    }
}
