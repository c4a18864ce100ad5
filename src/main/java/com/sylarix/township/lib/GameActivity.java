/*
 * At creation the shell, marketing and a video-ad object are set up before super.onCreate; the
 * video-ad object gets the device's ANDROID_ID and one ad network and is registered for this
 * activity's lifecycle callbacks. The link data of the launch intent, and of each later intent,
 * goes to both the open-URL and the deep-link handlers. When the window regains focus, immersive
 * full-screen flags are set again if the device supports them and the preference allows.
 */
package com.sylarix.township.lib;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.sylarix.lib.LoadingView;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixActivity;
import com.sylarix.lib.SylarixMarketing;
import com.sylarix.lib.SylarixNotifications;
import com.sylarix.lib.SylarixVideoAd;
import com.videoads.StandInAdNetwork;

/**
 * The game screen: starts the game shell's parts for this activity, shows the loading splash and
 * hands the links the activity is opened with to the game.
 */
public class GameActivity extends SylarixActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Sylarix.onCreate(this);
        SylarixMarketing.onCreate(this);
        SylarixVideoAd videoAd = new SylarixVideoAd();
        videoAd.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        videoAd.addAdNetwork(new StandInAdNetwork());
        // Registered before super.onCreate, so the video-ad object also receives this activity's
        // own created event.
        registerActivityLifecycleCallbacks(videoAd);
        Sylarix.applyDebugSettings();
        super.onCreate(savedInstanceState);
        handleLinks(getIntent());
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoadingView.Show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SylarixNotifications.removeAllWarnings(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        handleLinks(intent);
    }

    /**
     * Both handlers get the same Uri, which is null when the activity is opened without a link.
     */
    private void handleLinks(Intent intent) {
        Sylarix.handleOpenUrl(intent.getData());
        Sylarix.handleDeeplinkUri(intent.getData());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set again on each regain of focus; when "immersive_mode" has never been saved, it counts
        // as on.
        if (hasFocus && Sylarix.immersiveModeAvailable()
                && Sylarix.getPreferences().getBoolean("immersive_mode", true)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
