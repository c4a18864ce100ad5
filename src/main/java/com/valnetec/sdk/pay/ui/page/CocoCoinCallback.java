/*
 * Parses the JSON reply of a coco-coin payment request and reports success or failure to the
 * payment flow.
 */
package com.valnetec.sdk.pay.ui.page;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdk.text.Logger;

class CocoCoinCallback implements CocoCoinListener {
	
	final PaymentClickListener clickListener;
	CocoCoinCallback(PaymentClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public void onCallBack(String postResult) {
		try {
			Logger.d("CCPageSelectPayment  "+postResult);
			JSONObject temp  = new JSONObject(postResult);
			// A status of exactly 1 is success and any other status is failure. A reply that is
			// not JSON, or that has no integer status, throws JSONException, which reports a data
			// error instead.
			if (temp.getInt("status") == 1) {
				PayResultDispatcher.payCallbackSucc("0");
				Logger.d("CCPageSelectPayment  coco_coin pay succ");
			} else {
				Logger.d("CCPageSelectPayment  coco_coin pay fail");
				PayManager.getInstance().goPayFail("支付失败");
			}
		} catch (JSONException e) {
			Logger.d("CCPageSelectPayment  coco_coin pay fail");
			PayManager.getInstance().goPayFail("数据错误");
		}
		
	}

}
