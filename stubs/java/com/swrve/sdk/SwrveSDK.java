/*
 * Keeps one shared ISwrve, made by the first createInstance call and returned unchanged by later
 * ones, whose methods only write to the log.
 */
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;

import java.util.UUID;

/**
 * Stand-in for the Swrve SDK's SwrveSDK (holder of the shared instance). The instance sends
 * nothing anywhere: it logs each call it receives (tag "SwrveSDK") and gives itself a new
 * random user id.
 */
public class SwrveSDK {
    private static final String TAG = "SwrveSDK";

    protected static ISwrve instance = null;

    public static synchronized ISwrve createInstance(Context context, int appId, String apiKey, SwrveConfig config) {
        if (instance == null) {
            instance = new Instance(appId, apiKey, config);
        }
        return instance;
    }

    public static synchronized ISwrve getInstance() {
        return instance;
    }

    protected static void checkInstanceCreated() {
        if (instance == null) {
            throw new RuntimeException("Please call SwrveSDK.createInstance first");
        }
    }

    private static class Instance implements ISwrve {
        private final String userId = UUID.randomUUID().toString();

        Instance(int appId, String apiKey, SwrveConfig config) {
            Log.i(TAG, "createInstance appId=" + appId + " apiKey=" + apiKey
                    + " senderId=" + (config == null ? null : config.getSenderId()) + " userId=" + userId);
        }

        public void onCreate(Activity activity) {
            Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
        }

        public void onResume(Activity activity) {
            Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
        }

        public void onPause() {
            Log.i(TAG, "onPause");
        }

        public void onLowMemory() {
            Log.i(TAG, "onLowMemory");
        }

        public void onNewIntent(Intent intent) {
            Log.i(TAG, "onNewIntent " + intent);
        }

        public void onDestroy(Activity activity) {
            Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
        }

        public String getUserId() {
            return userId;
        }

        public void iapPlay(String paymentVariantLabel, double localCost, String localCurrency, SwrveIAPRewards rewards, String orderOid, String iapProductID) {
            Log.i(TAG, "iapPlay " + iapProductID + " " + localCost + " " + localCurrency + " order=" + orderOid + " label=" + paymentVariantLabel);
        }
    }
}
