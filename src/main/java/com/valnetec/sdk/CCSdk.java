package com.valnetec.sdk;

import com.valnetec.sdk.login.SdkContext;

/**
 * Public facade of the SDK.
 */
public class CCSdk {

	public static String getVersion() {
		return SdkContext.getInstance().getVersion();
	}
}
