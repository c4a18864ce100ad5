/*
 * Stand-in for the channel analytics SDK (AnyAnalytics): the real one reports sessions to the
 * channel's analytics backend. This one keeps the session state and logs what it is given.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AnyAnalytics {
    private static final String TAG = "AnyAnalytics";
    public static String appKey = null;
    public static String channelId = null;
    public static boolean resumed = false;

    public static void init(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        Log.i(TAG, "init appKey=" + key + " channelId=" + channel);
    }

    public static void onResume(Activity activity) {
        resumed = true;
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        resumed = false;
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}
