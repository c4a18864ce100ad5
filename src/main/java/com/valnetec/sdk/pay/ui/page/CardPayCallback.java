/*
 * Handles the server reply to a card payment sent by SubmitClickListener. A missing or empty data
 * field, a nonzero status, or unparsable JSON each lead to the fail page with a message. A data
 * status of 0 reports cc_code "2", meaning submitted rather than paid.
 */
package com.valnetec.sdk.pay.ui.page;

import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

class CardPayCallback implements CocoCoinListener{
	
	final SubmitClickListener listener;
	
	CardPayCallback(SubmitClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallBack(String result) {
		Logger.d("CCPageInputNumPw  " + result);
		System.out.println("debug::result = " + result);
		JSONObject responseObject;
		try {
			responseObject = new JSONObject(result);
			// optString returns an empty string both when data is absent and when it is empty.
			// Example: {"data":{"status":0}} reaches the success branch.
			if ("".equals(responseObject.optString("data"))) {
				PayManager.getInstance().goPayFail("支付失败,请检查充值卡是否有效");
			} else {
				// data is parsed again from its string form, so it can arrive either as a nested
				// object or as a JSON string.
				JSONObject data = new JSONObject(responseObject.get("data").toString());
				boolean succ = (data.getInt("status") == 0);
				if(succ) {
					PayResultDispatcher.payCallbackSucc("2");
				} else {
					//直接告知支付失败
					PayManager
					.getInstance()
					.goPayFail("支付失败");
				}
			}
		} catch (JSONException e) {
			// A malformed response goes to the fail page like an unreadable coin payment reply.
			e.printStackTrace();
			PayManager.getInstance().goPayFail("数据错误");
		}
	}
}
