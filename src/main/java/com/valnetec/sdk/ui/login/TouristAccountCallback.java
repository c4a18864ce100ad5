/*
 * Handles the guest-account lookup for a tourist id. A model error only closes the loading dialog.
 * Otherwise data.st of "0" starts guest registration and any other value starts guest login for
 * the same id. Each uses a callback that keeps this object as its parent to reach the login page.
 */
package com.valnetec.sdk.ui.login;

import org.json.JSONObject;

import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 游客账户查询回调
 *
 */
class TouristAccountCallback implements CocoCoinListener{
	final LoginPage owner;
	
	final String touristId;
	
	TouristAccountCallback(LoginPage owner, final String touristId) {
		this.owner = owner;
		this.touristId = touristId;
	}

	@Override
	public void onCallBack(String res) {
		if (owner.foundModelError(res)){
			LoadingDialog.loadingDismiss();
			return;
		}

		JSONObject json = SdkUtils.parseModelReturn(res);
		JSONObject data = json.optJSONObject("data");
		
		String st = data.optString("st");
		if(st.equals("0")) {
			// 未注册游客账户
			CaptchaApi.TouristReg(touristId, new TouristRegisterCallback(TouristAccountCallback.this));
		}
		else
		{
			CaptchaApi.TouristLogin(touristId, new TouristLoginCallback(TouristAccountCallback.this));
		}
	}
}
