/*
 * Handles the server reply that holds the payment list and the user's coin balance. It checks the
 * status code and the signature, stores the balance on PayManager, rebuilds the shared
 * PayListManager, and then calls startPay.
 */
package com.valnetec.sdk.pay.paymanager;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

class PayListCallback implements CocoCoinListener
{
	final PayManager payManager;

	PayListCallback(PayManager payManager) 
	{
		super();
		this.payManager = payManager;
	}

	@Override
	public void onCallBack(String arg0)
	{
		// 拿到支付列表及提交的coco币点数
		Logger.d("CCPayManager"+arg0);
		JSONObject jo = null;
		try
		{
			jo = new JSONObject(arg0);

			String code = jo.get("code").toString();

			// checkCode has already reported the failure to the dispatcher, so returning here is
			// enough.
			if (!payManager.checkCode(code))
				return;

			// 取出sign作为签名
			String sign = jo.getString("sign");
			// 验证返回数据
			if (!PayNetwork.rsaSignatureVerification(sign))
			{
				PayResultDispatcher.payCallbackFail("验签失败");
				return;
			}

			String coin = jo.get("coins").toString();
			// The balance is kept as a whole-number string because getCocoPay passes it to
			// Integer.parseInt: "12.50" becomes "12", and "30" stays "30".
			int index = coin.indexOf(".");
			if (index != -1)
				payManager.cocoCoins = coin.substring(0, index);
			else
				payManager.cocoCoins = jo.get("coins").toString();

			// 制作支付列表
			Logger.d("CCPayManager"+"创建支付列表");
			// clean drops the singleton, so the getInstance call on the next line builds a fresh,
			// empty manager before makeAllList fills it.
			PayListManager.getInstance().clean();
			PayListManager.getInstance().makeAllList(jo.get("pay_list").toString());

			payManager.startPay();
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
