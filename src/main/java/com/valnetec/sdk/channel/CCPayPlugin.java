package com.valnetec.sdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.NativeInvoker;
import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.SdkUtils;

import java.util.Hashtable;

/**
 * The payment SDK as a payment plugin of the channel plugin framework, beside CCUserPlugin, whose
 * login a payment needs. The engine creates it from the configuration and calls payForProduct with
 * the order: "out_trade_no" (the game's order number), "subject", "body" and "total_fee" (whole
 * yuan). The SDK's result goes back through NativeInvoker.onPayResult with its cc_code as the code
 * (0 paid, 2 card submitted, 1 failed, -1 cancelled) and its result JSON.
 */
public class CCPayPlugin implements InterfaceIAP {

	private final Context context;

	public CCPayPlugin(Context context) {
		this.context = context;
	}

	@Override
	public void payForProduct(final Hashtable<String, String> order) {
		// The SDK opens its pages and answers on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				PayManager.getInstance().Pay(context, order.get("out_trade_no"), order.get("subject"), order.get("body"),
						order.get("total_fee"), new CCPayCallback() {
							public void onPayCallback(String json) {
								NativeInvoker.onPayResult(CCPayPlugin.this,
										SdkUtils.parseModelReturn(json).optInt("cc_code", 1), json);
							}
						});
			}
		});
	}
}
