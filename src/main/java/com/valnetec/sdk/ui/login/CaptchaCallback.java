/*
 * Handles the server reply to a reset-password captcha request. The loading dialog is dismissed
 * first. On an error reply, foundModelError has already shown the message, and the failure event
 * carries the reply's "res" value. On success, the event is recorded and the flow moves to
 * cc_page_verify_phone with the phone number and type 0.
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

class CaptchaCallback implements CocoCoinListener {
	final ResetPasswordPage page;
	final String phone;

	CaptchaCallback(ResetPasswordPage page, String phone) {
		this.page = page;
		this.phone = phone;
	}

	@Override
	public void onCallBack(String result) {
		LoadingDialog.loadingDismiss();

		if (page.foundModelError(result)) {

			String res = SdkUtils.parseModelReturn(result).optString("res");

			Map<String, String> params = new HashMap<String, String>();

			params.put("from", "ResetPassword");
			params.put("res", res);
			SdkApi.onEvent("CMDGVC_F", params, false);

		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("from", "ResetPassword");
			SdkApi.onEvent("CMDGVC_S", params, false);

			Bundle bundle = new Bundle();
			bundle.putString("phone", phone);
			bundle.putInt("type", 0);
			CCActivity.to("cc_page_verify_phone", bundle);
		}
	}
}
