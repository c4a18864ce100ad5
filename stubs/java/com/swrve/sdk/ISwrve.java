package com.swrve.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Swrve SDK's ISwrve (the SDK instance), with the calls the game makes:
 * the activity lifecycle, the user id and iapPlay (reached by reflection).
 */
public interface ISwrve {
    void onCreate(Activity activity);
    void onResume(Activity activity);
    void onPause();
    void onLowMemory();
    void onNewIntent(Intent intent);
    void onDestroy(Activity activity);
    String getUserId();
    void iapPlay(String paymentVariantLabel, double localCost, String localCurrency, SwrveIAPRewards rewards, String orderOid, String iapProductID);
}
