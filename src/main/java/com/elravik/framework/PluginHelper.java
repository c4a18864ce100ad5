package com.elravik.framework;

import android.content.Context;
import android.util.Log;

/**
 * Logging and app facts for the framework and its plugins.
 */
public class PluginHelper {

    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** The app's label, or "" before PluginWrapper has a context. */
    public static String getApplicationName() {
        Context context = PluginWrapper.getContext();
        if (context == null)
            return "";
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app's versionName, or "" when it is unknown. */
    public static String getApplicationVersion() {
        Context context = PluginWrapper.getContext();
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (Exception e) {
            return "";
        }
    }
}
