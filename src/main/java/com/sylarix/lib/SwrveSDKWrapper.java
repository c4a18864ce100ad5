/*
 * Static helpers around SwrveSDK's shared instance field: tearing it down, forwarding a Google
 * Play purchase, setting a push sender ID on a config, and reporting readiness. destroyInstance
 * and isReady lock on the class object while they touch the instance. The purchase and sender-ID
 * calls look their methods up by name through reflection, so any failure is logged rather than
 * thrown.
 */
package com.sylarix.lib;

import android.app.Activity;

import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

public class SwrveSDKWrapper extends SwrveSDK {
    private static final String TAG = "SylarixSwrve";

    public static void clearCachedEvents() {
        synchronized (SwrveSDKWrapper.class) {
        }
    }

    public static void destroyInstance(Activity activity) {
        // onDestroy failures are swallowed and the field is cleared anyway, so after this call
        // isReady reports false.
        synchronized (SwrveSDKWrapper.class) {
            if (instance != null) {
                try {
                    instance.onDestroy(activity);
                } catch (Exception e) {
                    Log.e(TAG, "Error in onDestroy() call while recreating instance. Ignoring.");
                }
                instance = null;
            }
        }
    }

    public static void iapGPlay(String paymentVariantLabel, double localCost, String localCurrency, SwrveIAPRewards rewards, String orderOid, String iapProductID) {
        try {
            checkInstanceCreated();
            // Looks up iapPlay on ISwrve with the six parameter types shown, with localCost passed
            // as a primitive double. A missing instance reported by checkInstanceCreated, a
            // missing method or a failing call all end in the log below.
            ISwrve.class.getMethod("iapPlay", String.class, Double.TYPE, String.class, SwrveIAPRewards.class, String.class, String.class).invoke(instance, paymentVariantLabel, localCost, localCurrency, rewards, orderOid, iapProductID);
        } catch (Exception e) {
            Log.e(TAG, "error in iap reflection call", e);
        }
    }

    public static void injectSenderId(SwrveConfig config, String senderId) {
        if (config == null) {
            Log.e(TAG, "Can't inject value to null object");
        } else if (senderId != null && !senderId.isEmpty()) {
            try {
                SwrveConfig.class.getMethod("setSenderId", String.class).invoke(config, senderId);
            } catch (Exception e) {
                Log.e(TAG, "error in setSenderId reflection call", e);
            }
        }
    }

    public static boolean isReady() {
        boolean ready;
        synchronized (SwrveSDKWrapper.class) {
            // Ready means an instance exists and it already has a user ID.
            ready = instance != null && instance.getUserId() != null;
        }
        return ready;
    }
}
