/*
 * Handles the reply to a verification-code request on the phone captcha page. Events are logged
 * only when the page was opened from cc_page_reset_pwd. The countdown still starts on every
 * successful reply, whichever page the user came from.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ResetPasswordCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    ResetPasswordCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        if (page.foundModelError(rep)) {
            // getFromName must not return null here, since equals is called on its result in both
            // branches.
            if (page.getFromName().equals("cc_page_reset_pwd")) {
                JSONObject result = SdkUtils.parseModelReturn(rep);
                String res = result.optString("res");
                Map<String, String> params = new HashMap();
                params.put("from", "ResetPassword");
                params.put("res", res);
                SdkApi.onEvent("CMDGVC_F", params, false);
            }
        } else {
            if (page.getFromName().equals("cc_page_reset_pwd")) {
                Map<String, String> params = new HashMap();
                params.put("from", "ResetPassword");
                SdkApi.onEvent("CMDGVC_S", params, false);
            }
            page.startCountdown();
        }
    }
}
