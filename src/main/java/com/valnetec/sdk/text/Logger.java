/*
 * Thin wrapper over android.util.Log with a fixed default tag.
 */
package com.valnetec.sdk.text;

import android.util.Log;

public class Logger {

	private static boolean enabled = true;

	static {
		// Runs after the field initializer, so d() never writes, while i() and e() always do.
		enabled = false;
	}

	public static void d(String msg) {
		if (enabled) {
			Log.d("CocoSDK", msg);
		}
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		Log.d("CocoSDK", msg);
	}

	public static void e(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i("CocoSDK", msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
