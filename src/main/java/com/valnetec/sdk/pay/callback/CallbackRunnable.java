/*
 * Holds a pay result JSON string and the user callback; when run, it logs the running thread's
 * name and the JSON, then passes the JSON to the callback.
 */
package com.valnetec.sdk.pay.callback;

import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.text.Logger;

final class CallbackRunnable implements Runnable {
	final String json;
	final CCPayCallback callback;

	CallbackRunnable(String json, CCPayCallback callback) {
		this.json = json;
		this.callback = callback;
	}

	@Override
	public void run() {
		Logger.d("pay start callback on thread: "
				+ Thread.currentThread().getName());
		Logger.i("pay callback json: " + json);
		callback.onPayCallback(json);
	}

}
