/*
 * Single shared entry point that starts a login and hands the work to the main thread.
 */
package com.valnetec.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.text.Logger;

public class LoginManager {

	private static LoginManager instance;

	public static LoginManager getInstance() {
		synchronized (LoginManager.class) {
			if (instance == null) {
				instance = new LoginManager();
			}
			return instance;
		}
	}

	public void login(Activity activity, CCCallback callback) {
		Logger.i("CCSDK login");
		// Bound to the calling thread's looper and stored before posting, because the runnable may
		// report back through it straight away.
		Handler handler = new Handler();
		SdkContext.getInstance().setCallerHandler(handler);
		new Handler(Looper.getMainLooper()).post(new LoginRunnable(this, callback, activity));
	}

}
