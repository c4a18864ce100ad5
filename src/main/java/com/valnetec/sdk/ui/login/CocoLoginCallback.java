/*
 * Handles the reply to a password login from AccountLoginPage. Error 27 keeps the StepDialog open
 * at step 4 with a button that only closes it. A reply the page reports as an error closes the
 * dialog and logs a failure. Otherwise the dialog closes, the user is saved in SdkContext and in
 * the page's account cache, then the success callback and success dialog follow.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.ui.widget.StepDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CocoLoginCallback implements CocoCoinListener {
	final AccountLoginPage page;
	final StepDialog dialog;
	CocoLoginCallback(AccountLoginPage p, StepDialog d) {
		page = p;
		dialog = d;
	}

	@Override
	public void onCallBack(String msg) {
		JSONObject o = SdkUtils.parseModelReturn(msg);
		int error = o.optInt("error", 2);
		// Checked before foundModelError, so this code never reaches the general error handling.
		if (error == 27) {
			dialog.setClickListener(new CocoLoginCancelListener(this));
			dialog.setStep(
					4,
					SdkUtils.getResString(page.context, "cc_user_login_more_cocoid_btn"),
					SdkUtils.getResString(page.context, "cc_user_login_more_cocoid"),
					"", "");

			return;
		}
		//登陆失败
		if (page.foundModelError(msg)) {
			dialog.close();
			String s = SdkUtils.parseModelReturn(msg).optString("res");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("from", "CocoLogin");
			map.put("res", s);
			SdkApi.onEvent("CMDUNL_F", map, false);
			return;
		}
		//登陆成功
		dialog.close();
		
		// SdkContext stores the user from the raw reply; the cached-account copy is written later
		// by saveCacheUserData.
		SdkContext.getInstance().saveLoginedUser(msg);
		LoginUser u = SdkContext.getInstance().getLoginedUser();
		SdkApi.setUid(u.getUid());
		String ltp=SdkUtils.parseModelReturn(msg).optJSONObject("data").optString("ltp");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("from", "CocoLogin");
		map.put("ltp", ltp);
		SdkApi.onEvent("CMDUNL_S", map, false);
		
		page.saveCacheUserData(msg);
		String name =  TextUtils.isEmpty(u.getUn()) ?u.getPh():u.getUn();
		CallbackDispatcher.sdkCallBack("0", u);
		LoadingDialog.success(SdkUtils.getResString(page.context,
				"cc_loading_2") + name, SdkUtils.getResString(
				page.context, "cc_loading_11"));
	}
}
