/*
 * Handles the reply to the verification-code request sent by BindPhonePage.submitPhone. A reply
 * flagged by foundModelError is logged with its res code. Otherwise success is logged and the
 * verify-phone page opens with the number and type 2. The loading dialog that submitPhone opened
 * is closed first in both cases.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class BindPhoneSendCallback implements CocoCoinListener {
    final String phone;
    final BindPhonePage page;

    BindPhoneSendCallback(BindPhonePage page, String phone) {
        this.page = page;
        this.phone = phone;
    }

    public void onCallBack(String rep) {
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
            Bundle bundle = new Bundle();
            // The number forwarded is the one captured when the request was sent, not a fresh read
            // of the input field.
            bundle.putString("phone", this.phone);
            bundle.putInt("type", 2);
            CCActivity.to("cc_page_verify_phone", bundle);
        }
    }
}
