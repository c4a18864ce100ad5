/*
 * Click listener whose onClick ignores every click. LoginPage sets it on the one-click button in
 * init.
 */
package com.valnetec.sdk.ui.login;

import android.view.View;
import android.view.View.OnClickListener;

class NoOpClickListener implements OnClickListener {
    final LoginPage page;

    NoOpClickListener(LoginPage page) {
        this.page = page;
    }

    public void onClick(View v) {
    }
}
