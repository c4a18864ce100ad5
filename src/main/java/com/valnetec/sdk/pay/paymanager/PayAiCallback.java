/*
 * Routes the AliPay result status to the next step: "6001" reopens payment selection, "9000"
 * reports success with "0" through the dispatcher, and any other status opens the failure page
 * with a message.
 */
package com.valnetec.sdk.pay.paymanager;

import android.util.Log;

import com.valnetec.sdk.pay.channel.AliPayListener;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;

class PayAiCallback implements AliPayListener
{
	final PayManager payManager;

	PayAiCallback(PayManager payManager)
	{
		super();
		this.payManager = payManager;
	}

	@Override
	public void onAiCallback(String resultStatus)
	{
		if (resultStatus.equals("6001"))
		{
			payManager.goSelectPayment();
		}
		else if (resultStatus.equals("9000"))
		{
			PayResultDispatcher.payCallbackSucc("0");
		}
		else
		{
			PayManager.getInstance().goPayFail("支付失败");
		}
		Log.d("paylog","onAiCallback: " + resultStatus);
		
	}
	
}
