/*
 * Handles the reply to a verification-code request in the phone-verify registration flow of the
 * phone captcha page. A reply flagged by foundModelError is logged with its res code under
 * CMDGVC_F. Any other reply is logged as success and starts the page's resend countdown. It does
 * not close the loading dialog.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PhoneVerifyRegistCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    PhoneVerifyRegistCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        if (page.foundModelError(rep)) {
            JSONObject result = SdkUtils.parseModelReturn(rep);
            String res = result.optString("res");
            Map<String, String> params = new HashMap();
            params.put("from", "PhoneVerifyRegist");
            params.put("res", res);
            SdkApi.onEvent("CMDGVC_F", params, false);
        } else {
            Map<String, String> params = new HashMap();
            params.put("from", "PhoneVerifyRegist");
            SdkApi.onEvent("CMDGVC_S", params, false);
            page.startCountdown();
        }
    }
}
