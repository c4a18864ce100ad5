/*
 * Handles the reply that supplies the one-click login mid. On a model error it only closes the
 * loading dialog. Otherwise it stores data.mid on the owning page and sends that mid by SMS, and
 * an AKeySendCallback chained to it reacts to the send result.
 */
package com.valnetec.sdk.ui.login;

import org.json.JSONObject;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.SmsSender;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

/**
 * 一键登录获取 mid 回调
 *
 */
class AKeyMidCallback implements CocoCoinListener{
	final LoginPage owner;
	
	AKeyMidCallback(LoginPage owner) {
		this.owner = owner;
	}

	@Override
	public void onCallBack(String res) {
		if (owner.foundModelError(res))
		{
			LoadingDialog.loadingDismiss();
			return;
		}

		JSONObject json = SdkUtils.parseModelReturn(res);
		JSONObject data = json.optJSONObject("data");
		owner.mid = data.optString("mid");

		Logger.d("LoginAKey ObtainMid succ, mid: "+ owner.mid);
		
		// 手机发送验证码
		SmsSender.getInstance(owner.context).sendMsg(owner.mid, new AKeySendCallback(AKeyMidCallback.this));
	}
}
