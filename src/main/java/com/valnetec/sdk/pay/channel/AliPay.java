package com.valnetec.sdk.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;

/**
 * Alipay: an order at the payment server, paid in the Alipay app.
 */
public class AliPay {

	private final Context context;

	/**
	 * context is the game's activity, which the Alipay app shows over.
	 */
	public AliPay(Context context) {
		this.context = context;
	}

	/**
	 * The listener gets the app's resultStatus on the main thread.
	 */
	public void ccAli_Pay(final AliPayListener listener) {
		PayNetwork.makePayment(PayManager.getInstance().getPayInfo(), PayListManager.getInstance().getAlipay(), "", "",
				new OrderCallback() {
					void pay(final String orderInfo) {
						final Handler main = new Handler(Looper.getMainLooper());
						// The Alipay SDK blocks until its app closes, so it runs off the main thread.
						new Thread(new Runnable() {
							public void run() {
								final String status = new PayTask((Activity) context).payV2(orderInfo, true)
										.get("resultStatus");
								main.post(new Runnable() {
									public void run() {
										listener.onAiCallback(status);
									}
								});
							}
						}, "CocoSDK-alipay").start();
					}
				});
	}
}
