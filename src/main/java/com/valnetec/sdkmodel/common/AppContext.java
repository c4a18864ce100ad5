package com.valnetec.sdkmodel.common;

import android.content.Context;

/**
 * Application context of the model layer, set when the SDK is initialised.
 */
public class AppContext {

	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
