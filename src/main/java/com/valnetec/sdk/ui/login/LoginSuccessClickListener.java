/*
 * Click handler on the phone captcha page that completes login with the stored logged-in user. It
 * reports code "0" through CallbackDispatcher and shows a success greeting with the username, or
 * with the phone number when the username is empty. Resource strings are read through the page's
 * context.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;

class LoginSuccessClickListener implements OnClickListener {
    final PhoneCaptchaPage page;

    LoginSuccessClickListener(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        LoginUser loginUser = SdkContext.getInstance().getLoginedUser();
        String name;
        if (TextUtils.isEmpty(loginUser.getUn())) {
            name = loginUser.getPh();
        } else {
            name = loginUser.getUn();
        }
        CallbackDispatcher.sdkCallBack("0", loginUser);
        LoadingDialog.success(
                SdkUtils.getResString(page.context, "cc_loading_2") + name,
                SdkUtils.getResString(page.context, "cc_loading_11"));
    }
}
