/*
 * Finishes the guest registration branch of TouristAccountCallback the same way as the login
 * branch. The loading dialog closes, and a model error logs CMDUNL_F tagged GuestLogin with the
 * reply's res. Success hands the raw reply to the login page's onMidLoginSuccess, so a newly
 * registered guest is logged in directly.
 */
package com.valnetec.sdk.ui.login;

import java.util.HashMap;
import java.util.Map;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 游客注册回调
 *
 */
class TouristRegisterCallback implements CocoCoinListener {
	final TouristAccountCallback parent;
	
	TouristRegisterCallback(TouristAccountCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCallBack(String loginRes) {		
		LoadingDialog.loadingDismiss();
    	//login error
		if (parent.owner.foundModelError(loginRes)){
			String res = SdkUtils.parseModelReturn(loginRes).optString("res");
			Map<String, String> values = new HashMap<String, String>();
			values.put("from", "GuestLogin");
			values.put("res", res);
			SdkApi.onEvent("CMDUNL_F", values, false);
			return;
		}
		
		parent.owner.onMidLoginSuccess(loginRes);
	}
}
