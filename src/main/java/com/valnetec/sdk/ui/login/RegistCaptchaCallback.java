/*
 * Handles the reply to a registration code request from PhoneRegisterPage, closing the loading
 * dialog first. owner.type picks the from tag for the CMDGVC event: 1 gives OneClickRegistFailed,
 * 0 gives PhoneVerifyRegist, and any other value logs nothing. On error it stops there; on success
 * it opens the verify-phone page with the phone and type 1.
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
 * 注册页面验证码监听  ProauthrCode
 *
 */
class RegistCaptchaCallback implements CocoCoinListener
{
	final PhoneRegisterPage owner;
	final String phone;
	
	RegistCaptchaCallback(PhoneRegisterPage owner, final String phone) {
		this.owner = owner;
		this.phone = phone;
	}
	
    @Override
    public void onCallBack(String res)
    {
    	LoadingDialog.loadingDismiss();
    	//login error
		if (owner.foundModelError(res)){
			// The failure event also carries the reply's res field, so the failing server result
			// is recorded with the tag.
			if(owner.type == 1)
	        {
	        	String res1 = SdkUtils.parseModelReturn(res).optString("res");
				Map<String, String> values = new HashMap<String, String>();
				values.put("from", "OneClickRegistFailed");
				values.put("res", res1);
				SdkApi.onEvent("CMDGVC_F", values, false);
	        }
	        else if(owner.type == 0)
	        {
	        	String res1 = SdkUtils.parseModelReturn(res).optString("res");
	        	Map<String, String> values = new HashMap<String, String>();
				values.put("from", "PhoneVerifyRegist");
				values.put("res", res1);
				SdkApi.onEvent("CMDGVC_F", values, false);
	        }   
			return;
		}

		 if(owner.type == 1)
        {
        	Map<String, String> values = new HashMap<String, String>();
			values.put("from", "OneClickRegistFailed");
			SdkApi.onEvent("CMDGVC_S", values, false);
        }
        else if(owner.type == 0)
        {
        	Map<String, String> values = new HashMap<String, String>();
        	values.put("from", "PhoneVerifyRegist");
			SdkApi.onEvent("CMDGVC_S", values, false);
        }
		
		// The page switch happens for every successful reply whatever the type, and the bundle
		// always carries type 1.
		Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putInt("type", 1);
        CCActivity.to("cc_page_verify_phone", bundle);
    }
}
