/*
 * Handles the reply to a password change made on PasswordPage, closing the loading dialog first.
 * On a model error it logs a failure event and stops, leaving the page as it is. On success it
 * logs two success events, reports result code 0 with the user to the SDK callback and shows a
 * success dialog naming the account.
 */
package com.valnetec.sdk.ui.login;

import android.text.TextUtils;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改密码监听  ProlPassword
 *
 */
class PasswordChangeCallback implements CocoCoinListener {
	
	final PasswordPage owner;
	
	final LoginUser user;
	
	PasswordChangeCallback(PasswordPage owner, LoginUser user) {
		this.owner = owner;
		this.user = user;
	}

	@Override
    public void onCallBack(String changeRes) {
		LoadingDialog.loadingDismiss();
		
    	//pwd error
    	if (owner.foundModelError(changeRes)) {
    		String res = SdkUtils.parseModelReturn(changeRes).optString("res");
    		
    		Map<String, String> values = new HashMap<String, String>();
            values.put("res", res);
            
            // The page's type picks the event names: 1 uses the BP names and any other value uses
            // the RS names.
            if(owner.type == 1)
			{
				SdkApi.onEvent("BPCMDSOP_F", values, false);
			}
			else
			{
				SdkApi.onEvent("RSCMDSOP_F", values, false);
			}
            return;
    	}

		if(owner.type == 1)
		{
			SdkApi.onEvent("BPCMDSOP_S", null, false);
			SdkApi.onEvent("BPEG_S", null, false);
		}
		else
		{
			SdkApi.onEvent("RSCMDSOP_S", null, false);
			SdkApi.onEvent("RSEG_S", null, false);
		}					
        // The shown name prefers the username and falls back to the phone number when the username
        // is empty or null.
        String un ;
        if(!TextUtils.isEmpty(user.getUn()))
        {
        	un = user.getUn();
        }
        else
        {
        	un = user.getPh();
        }	
        
		CallbackDispatcher.sdkCallBack("0", user);
        LoadingDialog.success(SdkUtils.getResString(owner.context, "cc_loading_2") + un,SdkUtils.getResString(owner.context, "cc_loading_11") );
    }        
}
