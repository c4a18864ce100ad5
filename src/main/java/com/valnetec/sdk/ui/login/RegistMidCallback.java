/*
 * Handles each reply to a one-key registration poll started by RegistRetryTask. Codes 0, 12 and 15
 * end polling: 0 saves the logged-in user and opens the success page, while 12 and 15 reveal the
 * page's prompt and login views. Any other code reposts the page's retry task after 2 seconds
 * until the task's retryCount reaches 5. After that, codes 14 and 16 get their own handling and
 * the rest are shown as errors.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.view.View;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RegistMidCallback implements CocoCoinListener {
	final RegistRetryTask task;

	RegistMidCallback(RegistRetryTask task) {
		this.task = task;
	}

	@Override
	public void onCallBack(String result) {
		Logger.d("RegistMid result" + result);

		// A reply without an "error" key counts as code 2, so it goes down the failure and retry
		// path.
		int error = SdkUtils.parseModelReturn(result).optInt("error", 2);
		JSONObject jsonObject = SdkUtils
				.parseModelReturn(result).optJSONObject("data");
		Logger.d("RegistMid error= " + error);

		if (error == 0 || error == 12 ||error == 15) {

			// Codes 12 and 15, logged as phone registered and bound, are recorded as a failure and
			// leave the user on the page with its prompt and login views shown.
			if(error == 12 || error == 15){
				Logger.d("RegistMid PHONE_REGISTED and PHONE_BINDED :" + error);

				Map<String, String> params = new HashMap<String, String>();
				String res = SdkUtils.parseModelReturn(result).optString("res");
				params.put("from", "OneClickRegist");
				params.put("res", res);
				SdkApi.onEvent("CMDRA_F", params, false);
				
				if(task.page.promptView != null){
					task.page.promptView.setVisibility(View.VISIBLE);
				}
				
				if(task.page.loginView!=null){
					task.page.loginView.setVisibility(View.VISIBLE);
				}
				
				LoadingDialog.loadingDismiss();
				
			}else{
				LoadingDialog.loadingDismiss();
				Bundle bundle = new Bundle();
				bundle.putString("ph", jsonObject.optString("ph"));
				bundle.putString("pwd_init", jsonObject.optString("pwd"));
				CCActivity.to("cc_page_regist_success", bundle);
				// The user must be saved before getLoginedUser is read on the next line, which
				// supplies the uid given to SdkApi.
				SdkContext.getInstance().saveLoginedUser(result);
				SdkApi.setUid(SdkContext.getInstance().getLoginedUser()
						.getUid());
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegist");
				params.put("ltp", "2");
				SdkApi.onEvent("CMDRA_S", params, false);
				//统计一键登录成功
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("from", "OneClickRegist");
				params1.put("ltp", "2");
				SdkApi.onEvent("CMDUNL_S", params1, false);
			}
				
			
		} else {
			// For the first four failures (counts 1 to 4), every code is retried every 2 seconds.
			// Once the count reaches 5, codes 14 and 16 have their own handling and other codes
			// are shown.
			if (task.retryCount < 5) {
				// Posts page.retryTask rather than this task, and the loading dialog stays open
				// while polling continues.
				task.page.handler.postDelayed(task.page.retryTask, 2000);
			} else if (error == 14) {
				Logger.d("RegistMid CAPTCHA_EXPIRED:" + error);
				String res = SdkUtils.parseModelReturn(result).optString("res");
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegist");
				params.put("res", res);
				SdkApi.onEvent("CMDRA_F", params, false);
				task.page.showErrorInfo(error);
				LoadingDialog.loadingDismiss();
			} else if (error == 16) {
				/* 找到手机号码，但未设置密码，进入设置密码页 */
				Logger.d("RegistMid PHONE_NOPWD :" + error);
				LoadingDialog.loadingDismiss();
				String res = SdkUtils.parseModelReturn(result).optString("res");
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegist");
				params.put("res", res);
				SdkApi.onEvent("CMDRA_F", params, false);
				Bundle bundle = new Bundle();
				bundle.putString("un", jsonObject.optString("un"));
				bundle.putString("uid", jsonObject.optString("uid"));
				bundle.putString("mid", jsonObject.optString("mid"));
				bundle.putInt("type", 0);
				CCActivity.to("cc_page_set_new_password", bundle);
			} else {
				LoadingDialog.loadingDismiss();
				task.page.showErrorInfo(error);
			}
			// Counts every failure, including the last one, so a fifth failure moves the count to
			// 6 and no further retry is posted.
			task.retryCount++;
		}
	}
}
