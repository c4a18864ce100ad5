/*
 * The delayed step of auto-login. Unless a cancel set loginHandled, it closes the loading dialog
 * and calls requestMid. In both cases it clears the flag so the next attempt starts fresh.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.ui.widget.LoadingDialog;

class AutoLoginTimeoutTask implements Runnable {
    final LoginPage page;

    AutoLoginTimeoutTask(LoginPage page) {
        this.page = page;
    }

    public void run() {
        if (!this.page.loginHandled) {
            LoadingDialog.loadingDismiss();
            this.page.requestMid();
        }

        this.page.loginHandled = false;
    }
}
