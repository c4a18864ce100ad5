/*
 * Writes the message to the Android debug log under the given tag.
 */
package com.unionpay.mobile.android.utils;

import android.util.Log;

public final class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

}
