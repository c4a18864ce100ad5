/*
 * Reacts to the SMS send result string. "true" posts the page's retryTask after 2000 ms. "false"
 * shows error 1012 and, 1000 ms later, calls the page's failure handler through AKeyRetryRunnable.
 * Any other value does nothing.
 */
package com.valnetec.sdk.ui.login;

import android.os.Handler;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 短信发送结果回调
 *
 */
class AKeySendCallback implements CocoCoinListener{
	final AKeyMidCallback parent;
	
	AKeySendCallback(AKeyMidCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onCallBack(String result) {
		Logger.d("sendMsg result:" + result);
		Logger.d("LoginAKey sendMsg result: "+result);
		if("true".equals(result))
		{
			// After the SMS goes out, retryTask is scheduled on the page handler after 2000
			// ms.
			parent.owner.handler.postDelayed(parent.owner.retryTask, 2000);
		}
		else if("false".equals(result))
		{
			parent.owner.showErrorInfo(1012);
			new Handler().postDelayed(new AKeyRetryRunnable(AKeySendCallback.this), 1000);
			return;
		}
	}
}
