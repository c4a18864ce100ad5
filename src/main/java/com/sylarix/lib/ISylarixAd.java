package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * A video ad network, as SylarixVideoAd drives it. Each network reports to its listener.
 */
public interface ISylarixAd {
    String name();
    void setListener(ISylarixAdListener listener);
    boolean initialized();
    boolean hasVideo(String data);
    void requestVideo(String data);
    void display(String data);
    /** Returns true when the network handled the back press (e.g. closed its ad). */
    boolean onBackPressed();
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
}
