package com.valnetec.sdkmodel.common;

import android.content.Context;
import android.os.Build;

import com.valnetec.analyse.DeviceIdentifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app figures sent with each server request, under numeric keys: 4 device id, 7 app
 * id, 9 channel, 47 device model, 48 OS version.
 */
public class StatisticsHelper {

	private static String appId = "";
	private static String channelId = "";

	public static void init(String appid, String channel) {
		appId = appid;
		channelId = channel;
	}

	/**
	 * A new object on each call, so callers may add their own keys.
	 */
	public static JSONObject Statistical(Context context) {
		JSONObject o = new JSONObject();
		try {
			o.put("4", new DeviceIdentifier().getUniqId(context));
			o.put("7", appId);
			o.put("9", channelId);
			o.put("47", Build.MODEL);
			o.put("48", Build.VERSION.RELEASE);
		} catch (JSONException e) {
		}
		return o;
	}
}
