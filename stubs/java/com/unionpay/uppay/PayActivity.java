package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the UnionPay plugin's pay screen: reads the transaction number and answers unpaid
 * (pay_result "cancel"), "fail" for a missing tn, and "success" only when a test set paid.
 */
public class PayActivity extends Activity {

	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result = TextUtils.isEmpty(tn) ? "fail" : paid ? "success" : "cancel";
		Log.i("UPPay", "tn " + tn + " -> " + result);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
