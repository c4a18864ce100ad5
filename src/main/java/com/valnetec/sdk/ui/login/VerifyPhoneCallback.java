/*
 * Handles the reply to phone verification during password reset. On success it reads the account
 * list "uss" and the "mid" value from the reply data. Several accounts open the user selection
 * page with the whole list, and otherwise the first account goes straight to the set-new-password
 * page. A failed reply is only logged, and malformed data shows error 2.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VerifyPhoneCallback implements CocoCoinListener {
    final PhoneCaptchaPage page;

    VerifyPhoneCallback(PhoneCaptchaPage page) {
        this.page = page;
    }

    public void onCallBack(String rep) {
        LoadingDialog.loadingDismiss();
        if (!page.foundModelError(rep)) {
            Map<String, String> params = new HashMap();
            params.put("from", "ResetPassword");
            SdkApi.onEvent("CMDVP_S", params, false);
            JSONObject data = SdkUtils.parseModelReturn(rep).optJSONObject("data");

            try {
                // getJSONArray and getString throw JSONException when the key is missing, so a
                // reply without "uss" or "mid" ends in the catch below and shows error 2.
                JSONArray users = data.getJSONArray("uss");
                String mid = data.getString("mid");
                if (users == null) {
                    return;
                }

                Logger.d("users length = " + users.length());

                // For example, two accounts go to cc_page_user_select with the array as a JSON
                // string, and one account goes to cc_page_set_new_password.
                if (users.length() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user", users.toString());
                    bundle.putString("mid", mid);
                    // The phone number comes from the page, not from the reply.
                    bundle.putString("ph", page.phone);
                    CCActivity.to("cc_page_user_select", bundle);
                } else {
                    // An empty list also reaches this branch, where getJSONObject(0) throws and
                    // error 2 is shown. "uid" is required, but "un" defaults to an empty string.
                    JSONObject user = users.getJSONObject(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", user.getString("uid"));
                    bundle.putString("un", user.optString("un", ""));
                    bundle.putString("ph", page.phone);
                    bundle.putString("mid", mid);
                    bundle.putInt("type", 1);
                    CCActivity.to("cc_page_set_new_password", bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                page.showErrorInfo(2);
            }
        } else {
            Map<String, String> params = new HashMap();
            params.put("from", "ResetPassword");
            SdkApi.onEvent("CMDVP_F", params, false);
        }
    }
}
