/*
 * Handles each one-click login reply. A nonzero error posts the page's retryTask again after 2000
 * ms while the page's retryCount is below 5, raising the count each time. Once the limit is
 * reached, it closes the loading dialog, logs OKLOGIN_F with the reply's res and shows the error.
 * Error 0 passes the raw reply to the page's onLoginSuccess.
 */
package com.valnetec.sdk.ui.login;

import java.util.HashMap;
import java.util.Map;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 一键登录结果回调，失败时最多重试 5 次
 *
 */
class AKeyLoginCallback implements CocoCoinListener {
	final AKeyLoginRunnable parent;
	
	AKeyLoginCallback(AKeyLoginRunnable parent){
		this.parent = parent;
	}

	@Override
	public void onCallBack(String res) {
		Logger.d("LoginAKey result"+ res);
		// A missing error field defaults to 2, so an incomplete reply counts as a failure.
		int error = SdkUtils.parseModelReturn(res).optInt("error", 2);
		Logger.d("LoginAKey error= " + error);
		if (error != 0) {
			if (parent.owner.retryCount < 5) 
			{
				parent.owner.retryCount++;
				parent.owner.handler.postDelayed(parent.owner.retryTask, 2000);
				return;
			}
			LoadingDialog.loadingDismiss();
			String res1 = SdkUtils.parseModelReturn(res).optString("res");
			Map<String, String> values = new HashMap<String, String>();
			values.put("res", res1);
			SdkApi.onEvent("OKLOGIN_F", values,false);
			parent.owner.showErrorInfo(error);
		} else {
			parent.owner.onLoginSuccess(res);
		}
	}
}
