/*
 * Handles each reply of a one-tap login poll. Success goes to the page's handleLoginResult. A
 * failure reposts the page's retryTask after 2 seconds until pollCount reaches 5; after that the
 * loading dialog is closed, the failure is reported with its res and the error is shown.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AKeyPollCallback implements CocoCoinListener {

    private final AKeyPollTask owner;

    AKeyPollCallback(AKeyPollTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCallBack(String result) {
        Logger.d("LoginAKey result" + result);
        JSONObject data = SdkUtils.parseModelReturn(result);
        // A reply without an error field counts as error 2, so it is retried like any other
        // failure.
        int error = data.optInt("error", 2);
        Logger.d("LoginAKey error= " + error);
        if (error != 0) {
            // pollCount rises from 0 to 5 across retries; with the first poll from
            // SendMsgCallback, that makes at most six LoginAKey calls.
            if (owner.page.pollCount < 5) {
                owner.page.pollCount = owner.page.pollCount + 1;
                owner.page.handler.postDelayed(owner.page.retryTask, 2000);
            } else {
                LoadingDialog.loadingDismiss();
                String res = SdkUtils.parseModelReturn(result).optString("res");
                Map<String, String> map = new HashMap<String, String>();
                map.put("res", res);
                SdkApi.onEvent("OKLOGIN_F", map, false);
                owner.page.showErrorInfo(error);
            }
        } else {
            owner.page.handleLoginResult(result);
        }
    }
}
