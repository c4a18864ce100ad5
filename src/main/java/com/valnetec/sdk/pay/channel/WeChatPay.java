package com.valnetec.sdk.pay.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat WAP: an order at the payment server whose pay page opens in WeChat; when the user comes
 * back the server is asked whether the order was paid ({"status":1} paid).
 */
public class WeChatPay {

	/** The payment waiting for its result; null when none. */
	public static WeChatPay instance;
	static final int REQUEST = 0x5758;
	private final Activity activity;

	public WeChatPay(Activity activity) {
		this.activity = activity;
	}

	public void ccWeChat_Pay() {
		instance = this;
		PayNetwork.makePayment(PayManager.getInstance().getPayInfo(), PayListManager.getInstance().getWeiChatPay(), "", "",
				new OrderCallback() {
					void pay(String url) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST);
					}
				});
	}

	/**
	 * The pay page was left.
	 */
	public static void onActivityResult(int requestCode) {
		if (requestCode != REQUEST || instance == null) {
			return;
		}
		PayNetwork.queryWXPayResult(PayManager.getInstance().getPayInfo().orderId, new CocoCoinListener() {
			public void onCallBack(String result) {
				instance = null;
				try {
					if (new JSONObject(result).getInt("status") == 1) {
						PayResultDispatcher.payCallbackSucc("0");
					} else {
						PayManager.getInstance().goPayFail("支付失败");
					}
				} catch (JSONException e) {
					PayManager.getInstance().goPayFail("数据错误");
				}
			}
		});
	}

	/**
	 * Stops waiting when the server cannot be asked.
	 */
	public void cancel() {
		instance = null;
		PayManager.getInstance().goPayFail("网络或参数错误");
	}
}
