/*
 * Passes the game activity's lifecycle events to the shared Swrve SDK instance. Creation fetches
 * any existing instance or makes one with the application context, then binds it to the activity.
 * Resume, pause, low-memory and new-intent calls go to the instance only when getInstance returns
 * one, so they do nothing when none was made. Destruction is handed to SwrveSDKWrapper.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

/**
 * Ties the Swrve SDK to the game activity's lifecycle: the shared instance is created with the
 * activity and destroyed with it.
 */
public class SylarixSwrve implements LifeCycleActivity.ILifecycleCallbacks {
    private static final String TAG = "SylarixSwrve";
    private static final int SWRVE_APP_ID = 0;
    private static final String SWRVE_API_KEY = "YOUR_SWRVE_API_KEY";

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            ISwrve swrve = SwrveSDK.getInstance();
            // An instance made for an earlier activity is reused, so only the first creation hands
            // over the app id, key and config.
            if (swrve == null) {
                swrve = SwrveSDK.createInstance(activity.getApplicationContext(), SWRVE_APP_ID, SWRVE_API_KEY, new SwrveConfig());
            }
            swrve.onCreate(activity);
        } catch (Exception e) {
            Log.e(TAG, "Swrve init failed", e);
        }
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        ISwrve swrve = SwrveSDK.getInstance();
        if (swrve != null) swrve.onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        ISwrve swrve = SwrveSDK.getInstance();
        if (swrve != null) swrve.onPause();
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        SwrveSDKWrapper.destroyInstance(activity);
    }

    public void onLowMemory() {
        ISwrve swrve = SwrveSDK.getInstance();
        if (swrve != null) swrve.onLowMemory();
    }

    public void onNewIntent(Intent intent) {
        ISwrve swrve = SwrveSDK.getInstance();
        if (swrve != null) swrve.onNewIntent(intent);
    }

    /**
     * Claims no activity result: it returns false for every request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
