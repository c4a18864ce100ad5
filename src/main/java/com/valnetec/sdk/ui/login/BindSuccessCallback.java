/*
 * Handles the reply to the final phone-binding request from the phone captcha page. A failure is
 * only logged as BINDPH_F. On success it reads the bound number and the initial password from the
 * reply's data, stores the number on the logged-in user and opens the registration-success page
 * with type 1.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class BindSuccessCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    BindSuccessCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        LoadingDialog.loadingDismiss();
        if (page.foundModelError(rep)) {
            Map<String, String> params = new HashMap();
            params.put("from", "GuestBindPhone");
            SdkApi.onEvent("BINDPH_F", params, false);
        } else {
            Map<String, String> params = new HashMap();
            params.put("from", "GuestBindPhone");
            SdkApi.onEvent("BINDPH_S", params, false);
            JSONObject result = SdkUtils.parseModelReturn(rep);
            JSONObject data = result.optJSONObject("data");
            Bundle bundle = new Bundle();
            bundle.putString("ph", data.optString("ph"));
            // The reply's "pwd" value is passed on under the key "pwd_init" for the success page.
            bundle.putString("pwd_init", data.optString("pwd"));
            bundle.putInt("type", 1);
            // The logged-in user's phone is updated from the same "ph" value before the page
            // switch.
            SdkContext.getInstance().updateLoginedUserPhone(data.optString("ph"));
            CCActivity.to("cc_page_regist_success", bundle);
        }
    }
}
