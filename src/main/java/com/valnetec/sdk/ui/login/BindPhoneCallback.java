/*
 * Handles the server reply to a verification-code request made from the phone captcha page during
 * guest phone binding. A reply that foundModelError flags is logged with its res code. Any other
 * reply is logged as success and starts the page's resend countdown.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class BindPhoneCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    BindPhoneCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        // The loading dialog is closed first, whatever the outcome.
        LoadingDialog.loadingDismiss();
        if (page.foundModelError(rep)) {
            JSONObject result = SdkUtils.parseModelReturn(rep);
            String res = result.optString("res");
            Map<String, String> params = new HashMap();
            params.put("from", "GuestBindPhone");
            params.put("res", res);
            SdkApi.onEvent("CMDGVC_F", params, false);
        } else {
            Map<String, String> params = new HashMap();
            params.put("from", "GuestBindPhone");
            SdkApi.onEvent("CMDGVC_S", params, false);
            page.startCountdown();
        }
    }
}
