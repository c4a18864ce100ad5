package com.valnetec.stub;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the WeChat app opening a WAP pay page (weixin://wap/pay?prepayid=<order id>): it
 * leaves the order unpaid, unless a test set paid; then it tells the payment server stand-in that
 * the order is paid, as WeChat tells the merchant's server.
 */
public class WeChatApp extends Activity {

	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri page = getIntent().getData();
		String order = page == null ? null : page.getQueryParameter("prepayid");
		Log.i("WeChat", "pay page " + page + (paid ? " paid" : " left unpaid"));
		if (paid && order != null) {
			PayServer.paid(order);
		}
		finish();
	}
}
