/*
 * Handles the reply to the automatic login that RegistLoginCallback starts after a registration or
 * password reset. On error it dismisses the dialog and, for a reset (processType 3), logs the
 * failure; registrations log nothing here. On success it saves the user to SdkContext, sets the
 * uid and logs a success event chosen by processType and the source page. It then dispatches the
 * user and shows the success dialog.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

class RegistLoginResultCallback  implements CocoCoinListener {
	final RegistLoginCallback	parent;

	RegistLoginResultCallback(RegistLoginCallback m) {
		parent = m;
	}

	public void onCallBack(String result) {

		LoadingDialog.loadingDismiss();
		// Failures return before any user is saved, so SdkContext is not changed here.
		if (parent.page.foundModelError(result)) {
			if (parent.page.processType == 3) {
				String s = SdkUtils.parseModelReturn(result).optString("res");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "ResetPassword");
				map.put("res", s);
				SdkApi.onEvent("CMDUNL_F", map, false);

			}
			return;
		}
		//保存用户信息
		SdkContext.getInstance().saveLoginedUser(result);
		LoginUser u = SdkContext.getInstance().getLoginedUser();
		SdkApi.setUid(u.getUid());

		if (parent.page.processType == 3) {
			// Only the reset path reads ltp from the reply; the registration paths log a fixed ltp
			// of 2.
			String ltp=SdkUtils.parseModelReturn(result).optJSONObject("data").optString("ltp");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("from", "ResetPassword");
			map.put("ltp", ltp);
			SdkApi.onEvent("CMDUNL_S", map, false);
		}
		else if (parent.page.processType  == 1){
			if (parent.page.getFromName().equals("cc_page_regist_akey")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "OneClickRegist");
				map.put("ltp", 2);
				SdkApi.onEvent("CMDUNL_S", map, false);
			} else if (parent.page.getFromName().equals("cc_page_regist_failure")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "OneClickRegistFailed");
				map.put("ltp", 2);
				SdkApi.onEvent("CMDUNL_S", map, false);
			}else if (parent.page.getFromName().equals("cc_page_verify_phone")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "OneClickRegistFailed");
				map.put("ltp", 2);
				SdkApi.onEvent("CMDUNL_S", map, false);
			}
		}
		else if (parent.page.processType == 2){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("from", "PhoneVerifyRegist");
			map.put("ltp", 2);
			SdkApi.onEvent("CMDUNL_S", map, false);
		}


		// The display name falls back to the phone when the user name is null or empty.
		String name = TextUtils.isEmpty(u.getUn()) ? u.getPh():u.getUn();
		CallbackDispatcher.sdkCallBack("0", u);
		LoadingDialog.success(
				SdkUtils.getResString(parent.page.context,
						"cc_loading_2") + name, SdkUtils.getResString(
						parent.page.context, "cc_loading_11")
		);

	}

}
