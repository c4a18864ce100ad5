package com.valnetec.sdkmodel.common;

import android.content.Context;

/**
 * Texts of the error codes, from the string resources named cc_error_<code>.
 */
public class ErrorDescriptions {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * Returns null for a code that has no text, or before init.
	 */
	public static String getErrorDescription(int code) {
		if (context == null) {
			return null;
		}
		int id = context.getResources().getIdentifier("cc_error_" + code, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
