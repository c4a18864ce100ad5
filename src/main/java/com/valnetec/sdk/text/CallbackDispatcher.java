/*
 * Closes the current SDK screen and queues the result on the handler saved by LoginManager.login,
 * which must have run first.
 */
package com.valnetec.sdk.text;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.user.LoginUser;

public class CallbackDispatcher {

	public static void sdkCallBack(String state, LoginUser user) {

		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}

		SdkContext.getInstance().getCallerHandler().post(new CallbackTask(state, user));
	}

}
