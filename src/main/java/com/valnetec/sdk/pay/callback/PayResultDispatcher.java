/*
 * Builds the JSON result that a payment flow reports to the SDK user and hands it to the callback
 * stored in PayManager. Each public entry point first re-enables clicks on the payment selection
 * pages and fills a fresh object with cc_code and cc_msg. It then adds a cc_info object copied
 * from the current PayManager order and posts the string to the caller handler. The static fields
 * are shared scratch state that every call overwrites. Success also caches the pay type and
 * finishes the current activity before posting.
 */
package com.valnetec.sdk.pay.callback;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.pay.ui.page.PriorityPage;
import com.valnetec.sdk.pay.ui.page.SelectPaymentPage;
import com.valnetec.sdk.ui.CCActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultDispatcher {

	
	/**
	 * 转发回调至用户设置的回调
	 * @param resultJson
	 */
	private static void postCallback(String resultJson){
		// set back to user callback
		PayManager manager = PayManager.getInstance();
		CCPayCallback callback = manager.getCallBack();
		// callback on caller thread
		SdkContext.getInstance().getCallerHandler()
				.post(new CallbackRunnable(resultJson, callback));
	}
	// 添加的cc_info字段
	private static void putCcInfo(JSONObject json, boolean isCancel) {
		// Each null order field becomes an empty string, so cc_info always carries the same six
		// keys; for a cancel, order_id and type are blank even when the order has them.
		ccInfo = new JSONObject();
		payInfo = PayManager.getInstance().getPayInfo();
		try {
			ccInfo.put("money", (payInfo.totalFee != null) ? payInfo.totalFee
					: "");
			ccInfo.put("name", (payInfo.subject != null) ? payInfo.subject : "");
			ccInfo.put("desc", (payInfo.body != null) ? payInfo.body : "");
			ccInfo.put("ext",
					(payInfo.expandInfo != null) ? payInfo.expandInfo : "");
			
			if (isCancel) {
				ccInfo.put("order_id", "");
				ccInfo.put("type", "");
			} else {
				ccInfo.put("order_id",
						(payInfo.orderId != null) ? payInfo.orderId : "");
				ccInfo.put("type", (payInfo.type != null) ? payInfo.type : "");
			}
			
			json.put("cc_info", ccInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static JSONObject resultJson;
	
	private static PayOrder payInfo;
	
	private static JSONObject ccInfo;

	public static void payCallbackCancel() {
		SelectPaymentPage.setShieldClick(false);
		PriorityPage.setShieldClick(false);
		resultJson = new JSONObject();
		try {
			// cc_code "-1" marks a cancel; cc_info keeps the order's money, name, desc and ext but
			// blanks order_id and type.
			resultJson.put("cc_code", "-1");
			resultJson.put("cc_msg", "用户取消");
			putCcInfo(resultJson, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		postCallback(resultJson.toString());
	}

	/**
	 * cc_code "1" means failure. message becomes cc_msg as given.
	 */
	public static void payCallbackFail(String message) {
		SelectPaymentPage.setShieldClick(false);
		PriorityPage.setShieldClick(false);
		resultJson = new JSONObject();
		payInfo = PayManager.getInstance().getPayInfo();
		try {
			resultJson.put("cc_code", "1");
			resultJson.put("cc_msg", message);
			putCcInfo(resultJson, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		postCallback(resultJson.toString());
	}

	public static void payCallbackSucc(String code) {
		SelectPaymentPage.setShieldClick(false);
		PriorityPage.setShieldClick(false);
		resultJson = new JSONObject();
		try {
			// Only codes "0" (paid) and "2" (submitted) get a message; any other code is stored in
			// cc_code with no cc_msg. For example, CardPayCallback passes "2", which gives cc_code
			// "2" and the submitted message.
			if (code.equals("0")) {//支付成功
				resultJson.put("cc_msg", "支付成功");
			} else if (code.equals("2")) {//支付已提交
				resultJson.put("cc_msg", "支付已提交");
			}
			resultJson.put("cc_code", code);
			putCcInfo(resultJson, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The succeeded order's type is cached with its short display name from type2name, e.g.
		// union_pay_mobile is stored with its bank card name.
		String pay_type = PayManager.getInstance().getPayInfo().type;
		PayUtils.savePayCache(PayManager.getInstance().getContext(), pay_type, PayUtils.type2name(pay_type));
		
		// The activity is finished before the callback is posted, so the user callback runs after
		// the pay UI has been asked to close.
		if (null != CCActivity.getCurrent()) {
			CCActivity.getCurrent().finish();
		}
		postCallback(resultJson.toString());
		
		SdkApi.onEvent("PC", null, false);
		// Only alipay_mobile and union_pay_mobile orders are also reported to the server as
		// succeeded, using the current order id.
		if (PayManager.getInstance().getPayInfo().type.equals("alipay_mobile") 
				|| PayManager.getInstance().getPayInfo().type.equals("union_pay_mobile")) {
			PayNetwork.succOrder(PayManager.getInstance().getPayInfo().orderId);
		}
	}

}
