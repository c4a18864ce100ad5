/*
 * Handles the reply to a registration or password-reset request from SetPasswordPage, keeping the
 * password just chosen. It logs a failure or success event picked by the page's processType and,
 * for type 1, by the name of the page the user came from. On success it shows a loading dialog and
 * at once logs in with page.account and that password. RegistLoginResultCallback gets that reply
 * and reaches the page through this object.
 */
package com.valnetec.sdk.ui.login;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

class RegistLoginCallback	implements CocoCoinListener{
	final SetPasswordPage	page;
	final String	password;

	RegistLoginCallback(SetPasswordPage p, String pwd) {
		page = p;
		password = pwd;
	}
	public void onCallBack(String result) {
		// The dialog is dismissed first in both branches; on success a new one opens below for the
		// automatic login.
		LoadingDialog.loadingDismiss();
		if (page.foundModelError(result)) {
			// 3: 重置密码, 1: 用户注册, 2: 手机验证注册
			if (page.processType == 3) {
				String s = SdkUtils.parseModelReturn(result).optString("res");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("res", s);
				SdkApi.onEvent("RPCMDRP_F", map, false);
				
			}
			else if (page.processType == 1){
				if (page.getFromName().equals("cc_page_regist_akey")) {
					String s = SdkUtils.parseModelReturn(result).optString("res");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("res", s);
					map.put("from", "OneClickRegist");
					SdkApi.onEvent("CMDSP_F", map, false);
				} else if (page.getFromName().equals("cc_page_regist_failure")) {
					String s = SdkUtils.parseModelReturn(result).optString("res");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("res", s);
					map.put("from", "OneClickRegistFailed");
					SdkApi.onEvent("CMDSP_F", map, false);
				}else if (page.getFromName().equals("cc_page_verify_phone")) {
					String s = SdkUtils.parseModelReturn(result).optString("res");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("res", s);
					map.put("from", "OneClickRegistFailed");
					SdkApi.onEvent("CMDSP_F", map, false);
				}
			}
			else if (page.processType == 2){
				String s = SdkUtils.parseModelReturn(result).optString("res");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("res", s);
				map.put("from", "PhoneVerifyRegist");
				SdkApi.onEvent("CMDSP_F", map, false);
			}
		} else {
			// Success events follow the failure ones but carry no "res".
			if (page.processType == 3) {
				SdkApi.onEvent("RPCMDRP_S",null, false);

			}
			else if (page.processType  == 1){
				if (page.getFromName().equals("cc_page_regist_akey")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "OneClickRegist");
					SdkApi.onEvent("CMDSP_S", map, false);
				} else if (page.getFromName().equals("cc_page_regist_failure")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "OneClickRegistFailed");
					SdkApi.onEvent("CMDSP_S", map, false);
				}else if (page.getFromName().equals("cc_page_verify_phone")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("from", "OneClickRegistFailed");
					SdkApi.onEvent("CMDSP_S", map, false);
				}
			}
			else if (page.processType  == 2){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("from", "PhoneVerifyRegist");
				SdkApi.onEvent("CMDSP_S", map, false);
		   }
			
			
			String hint;
			// pageType 0 picks cc_loading_10, and any other value picks cc_loading_9.
			if (page.pageType == 0) {
				hint = SdkUtils.getResString(page.context, "cc_loading_10");
			} else {
				hint = SdkUtils.getResString(page.context, "cc_loading_9");

			}
			LoadingDialog.loading(hint, SdkUtils.getResString(page.context,
					"cc_loading_3"));
			//自动登录
			// CheckPhone returning 0 means the account is treated as a phone number and logged in
			// with type 2, otherwise type 1.
			boolean isUsePhoneReg = SdkUtils.CheckPhone(page.account) == 0;
			// page.account is the login name and password the one just set.
			CaptchaApi.LoginPassword(page.account,password, isUsePhoneReg ? 2 : 1,SdkContext.getInstance().getAppId(),new RegistLoginResultCallback(this));
		}

	}
}
