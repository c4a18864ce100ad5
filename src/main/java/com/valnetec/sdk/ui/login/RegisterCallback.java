/*
 * Handles the registration reply from the phone captcha page. An error code of zero passes the raw
 * reply to handleLoginResult, and any other code is logged and shown.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RegisterCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    RegisterCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        LoadingDialog.loadingDismiss();
        JSONObject result = SdkUtils.parseModelReturn(rep);
        // A missing error field counts as 2, so such a reply is treated as a failure and
        // showErrorInfo(2) runs.
        int error = result.optInt("error", 2);
        if (error != 0) {
            String res = result.optString("res");
            Map<String, String> params = new HashMap();
            params.put("res", res);
            SdkApi.onEvent("CMDRA_F", params, false);
            page.showErrorInfo(error);
        } else {
            page.handleLoginResult(rep);
        }
    }
}
