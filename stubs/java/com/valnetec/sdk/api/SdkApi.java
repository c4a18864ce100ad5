package com.valnetec.sdk.api;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics SDK and its backend, which the login SDK reports its page
 * and result events to. It keeps the session it is given (app, channel, user, foreground) and
 * records each event with the user it came under, and logs it.
 */
public class SdkApi {

	private static String session = "";
	private static String uid = "";
	private static boolean debug;
	private static boolean foreground;
	private static final List<String> events = new ArrayList<String>();

	public static void initContext(Activity activity, String appId, String channelId) {
		session = appId + "/" + channelId;
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void onPause(Activity activity) {
		foreground = false;
	}

	public static void onResume(Activity activity) {
		foreground = true;
	}

	public static void setUid(String userId) {
		uid = userId;
	}

	public static void onEvent(String eventId, Map<String, ?> params, boolean flag) {
		String line = eventId + (params == null ? "" : params.toString()) + " uid=" + uid + " app=" + session
				+ (foreground ? "" : " (background)");
		synchronized (events) {
			events.add(line);
		}
		Log.i("SdkApi", debug ? "debug " + line : line);
	}

	/**
	 * The events received so far, oldest first.
	 */
	public static List<String> events() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}
}
