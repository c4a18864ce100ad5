package com.valnetec.sdkmodel.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts from the TelephonyManager.
 */
public class PhoneInfo {

	public static boolean isSimAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * The SIM's own number without the +86 prefix; null or "" when unknown or not permitted.
	 */
	public static String getNativePhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		try {
			String number = tm.getLine1Number();
			if (number != null && number.startsWith("+86")) {
				number = number.substring(3);
			}
			return number;
		} catch (SecurityException e) {
			return null;
		}
	}
}
