package com.valnetec.sdk.pay.channel;

import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment server's answer to an order, {"data":{"status","order_id","pay_info"}}: an
 * order made (status 0) keeps its id on the PayOrder and goes to the channel's payment app with
 * pay_info; a refused or unreadable answer opens the pay-failed page.
 */
abstract class OrderCallback implements CocoCoinListener {

	@Override
	public void onCallBack(String result) {
		try {
			JSONObject data = new JSONObject(new JSONObject(result).get("data").toString());
			if (data.getInt("status") != 0) {
				PayManager.getInstance().goPayFail("支付失败");
				return;
			}
			PayManager.getInstance().getPayInfo().setOrderId(data.getString("order_id"));
			pay(data.getString("pay_info"));
		} catch (JSONException e) {
			PayManager.getInstance().goPayFail("数据错误");
		}
	}

	abstract void pay(String payInfo);
}
