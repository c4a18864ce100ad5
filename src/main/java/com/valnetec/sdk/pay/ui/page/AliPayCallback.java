/*
 * Maps the Alipay result code from a payment started on the priority page to a success or failure
 * outcome for the payment flow.
 */
package com.valnetec.sdk.pay.ui.page;

import com.valnetec.sdk.pay.channel.AliPayListener;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.paymanager.PayManager;

class AliPayCallback implements AliPayListener {
	final PriorityPage priorityPage;
	AliPayCallback(PriorityPage priorityPage){
		this.priorityPage = priorityPage;
	}
	
	@Override
	public void onAiCallback(String resultName) {
		// 通知结果
		if (resultName.equals("9000")) {
			PayResultDispatcher.payCallbackSucc("0");
		} else {
			PayManager.getInstance().goPayFail("支付失败");
		}
	}
}
