/*
 * Handles the reply to a cached-session login started by AccountLoginPage.loginCache. If the user
 * cancelled the loading dialog, the page's skipCacheLogin flag makes it drop this one reply and
 * clear the flag. Otherwise error 0 rebuilds the logged-in user from the cached account, logs
 * success and dispatches the user. Any other code logs failure and shows the error through the
 * page.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;


import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.cache.PayCacheStore;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class CacheLoginCallback implements CocoCoinListener {
	final AccountLoginPage page;
	final LoginUser account;

	CacheLoginCallback(AccountLoginPage p, LoginUser acc) {
		page = p;
		account = acc;
	}

	@Override
	public void onCallBack(String result) {
		if(page.skipCacheLogin){
			page.skipCacheLogin = false;
			return;
		}
		LoadingDialog.loadingDismiss();
		JSONObject object = SdkUtils.parseModelReturn(result);
		// A reply without "error" counts as 2, which goes to the failure branch and clears the
		// cache.
		int error = object.optInt("error", 2);
		switch (error) {
		case 0:
			// 获得当前登录信息
			LoginUser u = new LoginUser();
			// The user is built from the cached account's fields, not from the reply, then read
			// back from SdkContext.
			u.set(account.getUid(), account.getUn(), account.getPh(), account.getCoco(), account.getSid(), account.getTkn());
			SdkContext.getInstance().setLoginedUser(u);

			u = SdkContext.getInstance().getLoginedUser();
			SdkApi.setUid(u.getUid());
			String ltp=SdkUtils.parseModelReturn(result).optJSONObject("data").optString("ltp");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("from", "CacheLogin");
			map.put("ltp", ltp);
			SdkApi.onEvent("CMDUNL_S", map, false);
			String name = TextUtils.isEmpty(u.getUn()) ?u.getPh():u.getUn();
			CallbackDispatcher.sdkCallBack("0", u);
			LoadingDialog.success(SdkUtils.getResString(page.context,
					"cc_loading_2") + name, SdkUtils.getResString(
					page.context, "cc_loading_11"));
			break;
		default:
			// Error 1 keeps the cached accounts; every other non-zero code removes them through
			// deleteCacheUser.
			if (error != 1) {
				PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).deleteCacheUser();
			}
			
			String s = SdkUtils.parseModelReturn(result).optString("res");
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("from", "CacheLogin");
			map1.put("res", s);
			SdkApi.onEvent("CMDUNL_F", map1, false);
			
			page.showErrorInfo(error);
			break;
		}
	}
}
