/*
 * Activity events a plugin receives once PluginWrapper.addActivityCallback registers it; each
 * PluginWrapper forwarder calls every registered callback in the order added.
 */
package com.elravik.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity lifecycle events that PluginWrapper hands on to the plugins.
 */
public interface IActivityCallback {
    /**
     * Request and result codes arrive exactly as the activity received them.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration configuration);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);
}
