/*
 * Handles the reply to a code request from the login flow, closing the loading dialog first. On a
 * model error it logs CMDGVC_F, tagged PhoneVerifyRegist with the reply's res, and the page stays.
 * Otherwise it opens the verify-phone page with the phone and type 1.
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

/**
 * 验证码监听  ProauthpCode
 *
 */
class PhoneVerifyCallback implements CocoCoinListener
{
	final PhoneRegisterPage owner;
	
	final String phone;
	
	PhoneVerifyCallback(PhoneRegisterPage owner,final String phone) {
		this.owner = owner;
		this.phone = phone;
	}
	
    @Override
    public void onCallBack(String res)
    {
    	LoadingDialog.loadingDismiss();
    	//login error
		if (owner.foundModelError(res)){
			String res1 = SdkUtils.parseModelReturn(res).optString("res");
			Map<String, String> values = new HashMap<String, String>();
			values.put("from", "PhoneVerifyRegist");
			values.put("res", res1);
			SdkApi.onEvent("CMDGVC_F", values, false);
			return;
		}
        
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        bundle.putInt("type", 1);
        CCActivity.to("cc_page_verify_phone", bundle);
    }
}
