/*
 * Finishes the guest login branch of TouristAccountCallback, closing the loading dialog first. A
 * model error logs CMDUNL_F, tagged GuestLogin with the reply's res. Success passes the raw reply
 * to the login page's onMidLoginSuccess through the parent's owner.
 */
package com.valnetec.sdk.ui.login;

import java.util.HashMap;
import java.util.Map;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 游客登录回调
 *
 */
class TouristLoginCallback implements CocoCoinListener {
	final TouristAccountCallback parent;
	
	TouristLoginCallback(TouristAccountCallback parent) {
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
