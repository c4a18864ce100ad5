package com.valnetec.sdkmodel.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the SDK's settings from the application's manifest meta-data.
 */
public class ManifestReader {

	private static ManifestReader instance;
	private final Context context;

	private ManifestReader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ManifestReader getInstance(Context context) {
		if (instance == null) {
			instance = new ManifestReader(context);
		}
		return instance;
	}

	public String getAppIdFromManifest() {
		return getMetaData("cocos_app_id");
	}

	/**
	 * A missing key gives "". A numeric value, which the manifest stores as a number, comes back
	 * as its text.
	 */
	public String getMetaData(String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
