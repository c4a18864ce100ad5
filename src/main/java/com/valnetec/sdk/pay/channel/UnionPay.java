package com.valnetec.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;

/**
 * Bank card: an order at the payment server, whose transaction number (tn) the UnionPay plugin
 * pays. The plugin answers the activity that started it, which hands the answer to onActivityResult.
 */
public class UnionPay {

	/** The request code the plugin is started with. */
	static final int REQUEST = 10;
	private static boolean waiting = false;
	private final Activity activity;

	public UnionPay(Activity activity) {
		this.activity = activity;
	}

	public void ccunion_pay() {
		PayNetwork.makePayment(PayManager.getInstance().getPayInfo(), PayListManager.getInstance().getUnion(), "", "",
				new OrderCallback() {
					void pay(String tn) {
						waiting = true;
						UPPayAssistEx.startPay(activity, null, null, tn, "00");
					}
				});
	}

	/**
	 * The plugin's answer: extra "pay_result" "success", "fail" or "cancel".
	 */
	public static void onActivityResult(int requestCode, Intent data) {
		if (requestCode != REQUEST || !waiting) {
			return;
		}
		waiting = false;
		if (data != null && "success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
			PayResultDispatcher.payCallbackSucc("0");
		} else {
			PayManager.getInstance().goPayFail("支付失败");
		}
	}
}
