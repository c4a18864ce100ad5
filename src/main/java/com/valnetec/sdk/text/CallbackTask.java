/*
 * Delivers one login result to the registered callback as a JSON string, on the thread of the
 * caller's handler.
 */
package com.valnetec.sdk.text;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.user.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

final class CallbackTask implements Runnable {
	final String state;
	final LoginUser loginUser;

	CallbackTask(String state, LoginUser loginUser) {
		this.state = state;
		this.loginUser = loginUser;
	}

	public void run() {
		Logger.d("login start callback on thread: " + Thread.currentThread().getName());

		CCCallback callback = SdkContext.getInstance().getCallback();
		JSONObject callbackMessage = new JSONObject();

		try {
			callbackMessage.put("state", state);
			// Account fields are added only on success: state "0" gives
			// {"state":"0","un":...,"coco":...,"tkn":...}, any other state just {"state":...}.
			if (state.equals("0") && loginUser != null) {
				callbackMessage.put("un", loginUser.getUn());
				callbackMessage.put("coco", loginUser.getCoco());
				callbackMessage.put("tkn", loginUser.getTkn());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// the message carries the login token, so only the state is logged
		Logger.i("CocoSDK callback: state " + state);
		if (callback != null) {
			callback.onCallback(callbackMessage.toString());
		} else {
			Logger.i("CocoSDK callback: callback object is NULL!!!");
		}
		// A "-2" notice keeps the callback registered; any other state ends the login and clears
		// it.
		if (!state.equals("-2")) {
			SdkContext.getInstance().setCallback(null);
		}
	}
}
