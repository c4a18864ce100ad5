package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry Analytics' FlurryAgent (sessions and events). Nothing is sent anywhere:
 * each call is logged (tag "FlurryAgent"). Like the SDK, it drops events before init and counts
 * sessions by the contexts started and not yet ended.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String sApiKey = null;
    private static int sSessions = 0;

    private FlurryAgent() { }

    public static synchronized void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static synchronized void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "init apiKey=" + apiKey + " package=" + context.getPackageName());
    }

    public static synchronized void onStartSession(Context context) {
        sSessions++;
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName() + " open=" + sSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (sSessions > 0) sSessions--;
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName() + " open=" + sSessions);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        if (sApiKey == null) {
            Log.w(TAG, "logEvent " + eventId + " dropped: init not called");
            return;
        }
        Log.i(TAG, "logEvent " + eventId + " " + parameters + (sSessions == 0 ? " (no session)" : ""));
    }
}
