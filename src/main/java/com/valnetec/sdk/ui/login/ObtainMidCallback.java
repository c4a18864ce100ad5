/*
 * Handles the reply of RegistApi.ObtainMid for AKeyLoginPage. A model error ends the attempt with
 * the dialog closed. On success it stores the mid on the page and sends it through SmsSender,
 * whose result goes to SendMsgCallback.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.SmsSender;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONObject;

class ObtainMidCallback implements CocoCoinListener {

    final AKeyLoginPage page;

    ObtainMidCallback(AKeyLoginPage page) {
        this.page = page;
    }

    @Override
    public void onCallBack(String result) {

        // An error is shown and ends the attempt here.
        if (page.foundModelError(result)) {
            LoadingDialog.loadingDismiss();
            return;
        }

        JSONObject data = SdkUtils.parseModelReturn(result).optJSONObject("data");

        // The mid is kept on the page because every later poll reads it from there.
        page.mid = data.optString("mid");
        Logger.d("LoginAKey ObtainMid succ, mid: " + page.mid);

        SmsSender.getInstance(page.context).sendMsg(page.mid,
                new SendMsgCallback(this));
    }
}
