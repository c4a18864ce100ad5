package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment call (the Alipay app paying an order string that the
 * merchant's server made). It reads the order and answers unpaid: "6001", the user left without
 * paying; "4000" for an order string with no out_trade_no; "9000" only when a test set paid.
 * Like the real call it blocks, so it is not called on the main thread.
 */
public class PayTask {

	public static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		String status = !orderInfo.contains("out_trade_no=") ? "4000" : paid ? "9000" : "6001";
		Log.i("Alipay", "pay " + orderInfo + " -> " + status);
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("result", "9000".equals(status) ? orderInfo : "");
		result.put("memo", "");
		return result;
	}
}
