/*
 * Ends a user-name registration: the loading dialog closes, an error reply logs CMDRA_F with the
 * server's res and stops, and a good reply is saved as the logged-in user, followed by its uid, a
 * CMDRA_S event with ltp, result "0" to the game and a welcome dialog.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the reply to a user-name registration: the new account is logged in at once.
 */
class UnPwdRegisterCallback implements CocoCoinListener {
	final RegisterPage page;

	UnPwdRegisterCallback(RegisterPage page) {
		this.page = page;
	}

	@Override
	public void onCallBack(String result) {
		LoadingDialog.loadingDismiss();
		// One map serves both events, so "from" is UserRegist on failure and success alike.
		Map<String, String> params = new HashMap<String, String>();
		params.put("from", "UserRegist");
		if (page.foundModelError(result)) {
			params.put("res", SdkUtils.parseModelReturn(result).optString("res"));
			SdkApi.onEvent("CMDRA_F", params, false);
			return;
		}
		SdkContext.getInstance().saveLoginedUser(result);
		LoginUser u = SdkContext.getInstance().getLoginedUser();
		SdkApi.setUid(u.getUid());
		params.put("ltp", SdkUtils.parseModelReturn(result).optJSONObject("data").optString("ltp"));
		SdkApi.onEvent("CMDRA_S", params, false);
		// An account with no user name is greeted by its phone number.
		String name = TextUtils.isEmpty(u.getUn()) ? u.getPh() : u.getUn();
		CallbackDispatcher.sdkCallBack("0", u);
		LoadingDialog.success(SdkUtils.getResString(page.context, "cc_loading_2") + name,
				SdkUtils.getResString(page.context, "cc_loading_11"));
	}
}
