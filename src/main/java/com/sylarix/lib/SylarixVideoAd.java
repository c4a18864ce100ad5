/*
 * Routes rewarded-video requests from native game code to a registry of ad network adapters keyed
 * by name, and sends each adapter's events back to native code on the render thread. The single
 * instance set by the constructor is the listener for every registered adapter and the activity
 * lifecycle callback, forwarding lifecycle events to adapters that report initialized. The static
 * entry points display, requestVideo and initServiceByName post to the UI thread through the
 * stored activity, which onActivityCreated sets, so that callback must run first. The class also
 * fills VAST tag templates with device, user and preference values, and records in preferences
 * whether listed ad-blocking packages are installed.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sylarix.township.lib.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class SylarixVideoAd implements LifeCycleActivity.ILifecycleCallbacks, ISylarixAdListener {
    private static final String TAG = "TownshipVideo";
    /**
     * Set true when display hands a video to an adapter and cleared in onVideoAdFinishPlay;
     * onScreen reports it, and onActivityResumed uses it to hide the native overlay.
     */
    private static boolean opened = false;
    /**
     * Keyed by each adapter's name(); registering a second adapter with the same name replaces the
     * first.
     */
    private static ConcurrentHashMap<String, ISylarixAd> mAdNetworks = new ConcurrentHashMap<>();
    private static SylarixVideoAd instance = null;
    private static Activity mActivity = null;
    /**
     * Restarted by display with a timeout from preferences and cancelled in onVideoAdWatch.
     */
    static Timeout startTimer = new Timeout();
    private String mAndroidId = "";
    private String mUserId = "";
    private String mWebViewUserAgent = "";
    private String mSystemUserAgent = "";
    /**
     * Defaults used in VAST tags until onActivityCreated reads the real display metrics.
     */
    int mScreenWidth = 480;
    int mScreenHeight = 320;

    public SylarixVideoAd() {
        instance = this;
    }

    /**
     * Inserts the URL-encoded UTF-8 form of the replacement, so "a b" becomes "a+b". If encoding
     * throws, for example on a null replacement, the raw value is inserted instead, with null
     * becoming an empty string.
     */
    private String replaceEncoded(String string, String what, String replacement) {
        try {
            return string.replace(what, URLEncoder.encode(replacement, "utf-8"));
        } catch (Exception ex) {
            Log.e(TAG, "ReplaceEncoded excepction: " + ex.getMessage());
            return string.replace(what, replacement == null ? "" : replacement);
        }
    }

    /**
     * Stores a bit flag under "HaveAntiAdware". It is 0 when the check is disabled in preferences
     * or there is no activity. On a non-rooted device with a package from the first list installed
     * the flag is 1; on a rooted device with packages from both lists installed it is 3.
     */
    private void checkAntiAdWare() {
        SharedPreferences pref = Sylarix.getPreferences();
        if (mActivity == null || pref == null || !pref.getBoolean("AdBlockerCheckEnabled", true)) {
            if (pref != null) {
                pref.edit().putInt("HaveAntiAdware", 0).apply();
            }
            return;
        }
        // The installed package list is filled lazily the first time it is found empty.
        if (Sylarix.installedPackages.isEmpty()) {
            Sylarix.updateInstalledApps();
        }
        // Bit 1: a known ad blocker is installed; bit 2: a root-only ad blocker or patcher is installed
        int haveAntiAdware = 0;
        String checkPackagesList = pref.getString("AdBlockerCheckPackages", "org.adblockplus.android,com.adguard.android,com.adguard.android.contentblocker");
        // Both lists are comma-separated package names read from preferences, with the built-in
        // lists as defaults. disjoint returns false when at least one listed package is installed.
        // The isEmpty guard stops an empty setting from splitting into a single empty name.
        if (!checkPackagesList.isEmpty() && !Collections.disjoint(Sylarix.installedPackages, Arrays.asList(checkPackagesList.split(",")))) {
            haveAntiAdware = 1;
        }
        // The second list is checked only on rooted devices, so bit 2 is never set otherwise.
        if (Sylarix.deviceRooted()) {
            String checkPackagesListForRoot = pref.getString("AdBlockerCheckPackagesRoot", "org.adaway,com.bigtincan.android.adfree,com.luck.patch.cm,com.android.vending.billing.InAppBillingService.LACK");
            if (!checkPackagesListForRoot.isEmpty() && !Collections.disjoint(Sylarix.installedPackages, Arrays.asList(checkPackagesListForRoot.split(",")))) {
                haveAntiAdware |= 2;
            }
        }
        Log.i(TAG, "haveAntiAdWare : " + haveAntiAdware);
        pref.edit().putInt("HaveAntiAdware", haveAntiAdware).apply();
    }

    /**
     * On the UI thread, shows a video only when the named adapter exists, is initialized and has a
     * video for data. It then marks the ad opened, restarts the start timer (timeout from
     * "VideoAdStartTimeout", 5000 ms by default) and calls display. In every other case, including
     * an exception, it reports finish-play and then failure for adName, which also clears opened.
     * If no instance exists, nothing is reported.
     */
    public static void display(final String adName, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance == null) {
                    return;
                }
                try {
                    ISylarixAd adNetwork = SylarixVideoAd.mAdNetworks.get(adName);
                    if (adNetwork != null && adNetwork.initialized() && adNetwork.hasVideo(data)) {
                        SylarixVideoAd.opened = true;
                        int timeoutMs = 5000;
                        SharedPreferences pref = Sylarix.getPreferences();
                        if (pref != null) {
                            timeoutMs = pref.getInt("VideoAdStartTimeout", 5000);
                        }
                        SylarixVideoAd.startTimer.cancel();
                        SylarixVideoAd.startTimer.start(adNetwork.name(), SylarixVideoAd.instance, timeoutMs);
                        adNetwork.display(data);
                        return;
                    }
                } catch (Throwable exc) {
                    Log.e(SylarixVideoAd.TAG, adName + " display exception: " + exc.toString());
                }
                SylarixVideoAd.instance.onVideoAdFinishPlay(adName);
                SylarixVideoAd.instance.onVideoAdFailed(adName);
            }
        });
    }

    /**
     * On API 17 and later this asks WebSettings for the default user agent; on older versions it
     * builds a WebView to read it. Any exception falls back to the http.agent system property.
     */
    public static String getDefaultUserAgentString(Context context) {
        try {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return WebSettings.getDefaultUserAgent(context);
            }
            return new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * Lists the adapters whose log or debug preference flags are on. For example, one adapter "A"
     * with only logging on yields "\nLog enabled: A ". Returns an empty string when no flags are
     * on or there is no instance.
     */
    public static String getLaunchToastMessage() {
        if (instance == null) {
            return "";
        }
        String toSee = "";
        String toDebug = "";
        for (ISylarixAd service : mAdNetworks.values()) {
            if (instance.isLogEnabled(service.name())) {
                toSee = toSee + service.name() + " ";
            }
            if (instance.isDebugMode(service.name())) {
                toDebug = toDebug + service.name() + " ";
            }
        }
        String result = "";
        if (!toSee.isEmpty()) {
            result = "\nLog enabled: " + toSee;
        }
        if (toDebug.isEmpty()) {
            return result;
        }
        return result + "\nDebug mode enabled: " + toDebug;
    }

    public static String[] getServices() {
        // Returns a snapshot of the registered names taken when called.
        ArrayList<String> adNetworkNames = Collections.list(mAdNetworks.keys());
        return adNetworkNames.toArray(new String[adNetworkNames.size()]);
    }

    /**
     * True only when an instance exists and the named adapter is registered, initialized and has a
     * video for data; any exception yields false.
     */
    public static boolean hasVideo(String adName, String data) {
        if (instance == null) {
            return false;
        }
        try {
            ISylarixAd adNetwork = mAdNetworks.get(adName);
            if (adNetwork != null && adNetwork.initialized() && adNetwork.hasVideo(data)) {
                return true;
            }
            return false;
        } catch (Throwable exc) {
            Log.e(TAG, adName + " hasVideo exception: " + exc.toString());
            return false;
        }
    }

    /**
     * The adapter is looked up by adName, while logging and the init notification use adNetwork.
     * Nothing happens unless the application activity exists and is visible. An uninitialized
     * adapter gets onCreate, onStart and onResume against the stored activity before the init
     * notification; an already initialized one is only notified again.
     */
    public static void initServiceByName(final String adNetwork, final String adName) {
        if (instance == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                ISylarixAd ad = SylarixVideoAd.mAdNetworks.get(adName);
                if (ad == null || Sylarix.getApplicationActivity() == null || !Sylarix.getApplicationActivity().isVisible) {
                    return;
                }
                if (!ad.initialized()) {
                    try {
                        SylarixVideoAd.instance.log("initServiceByName sdk:" + adName, adNetwork);
                        ad.onCreate(SylarixVideoAd.mActivity);
                        ad.onStart(SylarixVideoAd.mActivity);
                        ad.onResume(SylarixVideoAd.mActivity);
                        SylarixVideoAd.instance.onInitService(adNetwork);
                    } catch (Throwable exc) {
                        Log.e(SylarixVideoAd.TAG, adNetwork + " initServiceByName exception: " + exc.toString());
                    }
                } else {
                    SylarixVideoAd.instance.log("initServiceByName sdk already inited", adNetwork);
                    SylarixVideoAd.instance.onInitService(adNetwork);
                }
            }
        });
    }

    public static native String nativeCurrentLocation();

    public static native String nativeGetVastTag(String str);

    public static native void nativeHideOverlay();

    public static native void nativeOnInitService(String str);

    public static native void nativeOnVideoAdCancelled(String str);

    public static native void nativeOnVideoAdClicked(String str);

    public static native void nativeOnVideoAdFailed(String str);

    public static native void nativeOnVideoAdFinishPlay(String str);

    public static native void nativeOnVideoAdReward(String str);

    public static native void nativeOnVideoAdWatch(String str);

    /**
     * Queried in onActivityStarted for each adapter that is not yet initialized.
     */
    public static native boolean nativeShouldInitializeServiceOnStart(String str);

    /**
     * The first initialized adapter that consumes the back press ends the search with true. An
     * exception from any adapter ends the search with false.
     */
    public static boolean onBackPressed() {
        try {
            for (ISylarixAd adNetwork : mAdNetworks.values()) {
                if (adNetwork.initialized() && adNetwork.onBackPressed()) {
                    return true;
                }
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public static boolean onScreen() {
        return opened;
    }

    /**
     * Asks an initialized adapter to load a video for data. Unknown or uninitialized adapters are
     * ignored without any report.
     */
    public static void requestVideo(final String adName, final String data) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (SylarixVideoAd.instance != null) {
                    try {
                        ISylarixAd adNetwork = SylarixVideoAd.mAdNetworks.get(adName);
                        if (adNetwork != null && adNetwork.initialized()) {
                            adNetwork.requestVideo(data);
                        }
                    } catch (Throwable exc) {
                        Log.e(SylarixVideoAd.TAG, adName + " requestVideo data(" + data + ") " + "exception: " + exc.toString());
                    }
                }
            }
        });
    }

    public static boolean serviceWasInitialized(String adName) {
        if (instance == null) {
            return false;
        }
        try {
            ISylarixAd adNetwork = mAdNetworks.get(adName);
            if (adNetwork != null && adNetwork.initialized()) {
                return true;
            }
            return false;
        } catch (Throwable exc) {
            Log.e(TAG, adName + " serviceWasInitialized exception: " + exc.toString());
            return false;
        }
    }

    /**
     * The listener is set before the adapter is registered, so every event it raises arrives at
     * this instance.
     */
    public void addAdNetwork(ISylarixAd adNetwork) {
        adNetwork.setListener(this);
        mAdNetworks.put(adNetwork.name(), adNetwork);
    }

    public String currentLocation() {
        return nativeCurrentLocation();
    }

    /**
     * Falls back to the stored "GoogleAdId" preference while no user ID has been set; the fallback
     * is not cached in mUserId.
     */
    public String getUserId() {
        if ("".equals(this.mUserId)) {
            SharedPreferences pref = Sylarix.getPreferences();
            if (pref != null) {
                return pref.getString("GoogleAdId", "");
            }
        }
        return this.mUserId;
    }

    /**
     * The template comes from native code with "&amp;" unescaped. If it needs {{{aaid}}} but
     * mUserId is empty, the whole tag is dropped as an empty string; the GoogleAdId fallback of
     * getUserId is not used here. Free-text values are URL-encoded, while numbers are inserted as
     * they are. {{{cache_breaker}}} is the current time in whole seconds.
     */
    public String getVastTag(String adName) {
        String result = nativeGetVastTag(adName).replace("&amp;", "&");
        if (result.contains("{{{aaid}}}") && this.mUserId.isEmpty()) {
            return "";
        }
        result = replaceEncoded(result, "{{{aaid}}}", this.mUserId);
        result = replaceEncoded(result, "{{{webview_ua}}}", this.mWebViewUserAgent);
        result = replaceEncoded(result, "{{{system_ua}}}", this.mSystemUserAgent);
        result = result.replace("{{{screen_width}}}", Integer.toString(this.mScreenWidth));
        result = result.replace("{{{screen_height}}}", Integer.toString(this.mScreenHeight));
        result = replaceEncoded(result, "{{{model}}}", Build.MODEL);
        result = replaceEncoded(result, "{{{vendor}}}", Build.MANUFACTURER);
        result = replaceEncoded(result, "{{{os_version}}}", VERSION.RELEASE);
        result = replaceEncoded(result, "{{{os_version_int}}}", Integer.toString(VERSION.SDK_INT));
        result = result.replace("{{{cache_breaker}}}", Long.toString(System.currentTimeMillis() / 1000));
        result = result.replace("{{{appversion}}}", Integer.toString(Sylarix.getVersionCode()));
        // The language falls back to "en" when no preferences exist or no language is stored.
        String language = "en";
        SharedPreferences pref = Sylarix.getPreferences();
        if (pref != null && pref.contains("language")) {
            language = pref.getString("language", "en");
        }
        result = result.replace("{{{device_lang}}}", language);
        // With a stored GeoIp value V, {{{add_ip}}} becomes "&ip=" followed by V and {{{ip}}}
        // becomes V. Without one, {{{add_ip}}} is removed and {{{ip}}} gets the fixed default.
        if (pref == null || !pref.contains("GeoIp")) {
            result = result.replace("{{{add_ip}}}", "");
            result = result.replace("{{{ip}}}", "192.168.0.1");
        } else {
            String ip = pref.getString("GeoIp", "192.168.0.1");
            result = result.replace("{{{add_ip}}}", "&ip=" + ip);
            result = result.replace("{{{ip}}}", ip);
        }
        // {{{aid_md5}}} takes the MD5 of the Android ID from Util.getMD5, and {{{aid}}} takes the
        // raw ID.
        return result.replace("{{{aid_md5}}}", Util.getMD5(this.mAndroidId)).replace("{{{aid}}}", this.mAndroidId);
    }

    /**
     * The first initialized adapter that handles the result stops the search.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intentData) {
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork.initialized() && adNetwork.handleActivityResult(requestCode, resultCode, intentData)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDebugMode(String adName) {
        boolean enabled = false;
        SharedPreferences pref = Sylarix.getPreferences();
        // The preference key is the adapter name followed by "VideoAdDebugModeEnabled"; the result
        // is false when no preferences exist.
        if (!(pref == null || !pref.getBoolean(adName + "VideoAdDebugModeEnabled", false))) {
            enabled = true;
        }
        return enabled;
    }

    public boolean isLogEnabled(String adName) {
        boolean enabled = false;
        SharedPreferences pref = Sylarix.getPreferences();
        // The key is the adapter name followed by "VideoAdLogEnabled"; the result is false when no
        // preferences exist.
        if (!(pref == null || !pref.getBoolean(adName + "VideoAdLogEnabled", false))) {
            enabled = true;
        }
        return enabled;
    }

    public void log(String msg, String adName) {
        if (isLogEnabled(adName)) {
            Log.d(TAG, adName + ": " + msg);
        }
    }

    /**
     * Stores the activity used by the static UI-thread entry points, runs the ad-blocker check and
     * captures the screen size and user agents for VAST tags. Then it creates every uninitialized
     * adapter whose "<name>InitVideoAdOnCreate" preference is true. Only onCreate is called here;
     * later lifecycle callbacks reach such an adapter only once it reports initialized.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        checkAntiAdWare();
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            this.mScreenWidth = dm.widthPixels;
            this.mScreenHeight = dm.heightPixels;
            this.mSystemUserAgent = System.getProperty("http.agent");
            this.mWebViewUserAgent = getDefaultUserAgentString(activity);
        } catch (Exception e) {
            Log.e(TAG, "Fill VAST parameters exception: " + e.getMessage());
        }
        SharedPreferences pref = Sylarix.getPreferences();
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (!(adNetwork == null || adNetwork.initialized() || pref == null || !pref.getBoolean(adNetwork.name() + "InitVideoAdOnCreate", false))) {
                try {
                    log("initServiceOnCreate", adNetwork.name());
                    adNetwork.onCreate(activity);
                    // The two adapters named here are created without an init notification at this
                    // point.
                    if (!(adNetwork.name().equals("ImaVAST") || adNetwork.name().equals("NexageVAST"))) {
                        onInitService(adNetwork.name());
                    }
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onCreate exception: " + exc.toString());
                }
            }
        }
    }

    /**
     * Each lifecycle forwarder below reaches only initialized adapters, and an exception from one
     * adapter is logged without stopping the others.
     */
    public void onActivityDestroyed(Activity activity) {
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork != null && adNetwork.initialized()) {
                try {
                    adNetwork.onDestroy(activity);
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onDestroy exception: " + exc.toString());
                }
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork != null && adNetwork.initialized()) {
                try {
                    adNetwork.onPause(activity);
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onPause exception: " + exc.toString());
                }
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        // If an ad was opened, the native overlay is hidden on the render thread before the
        // adapters resume.
        if (opened) {
            Sylarix.runOnRender(new Runnable() {
                public void run() {
                    SylarixVideoAd.nativeHideOverlay();
                }
            });
        }
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork != null && adNetwork.initialized()) {
                try {
                    adNetwork.onResume(activity);
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onResume exception: " + exc.toString());
                }
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Two passes. The first creates each uninitialized adapter that native code says should start
     * now and reports its init. The second calls onStart on every adapter that is then
     * initialized, which can include ones the first pass just created.
     */
    public void onActivityStarted(Activity activity) {
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (!(adNetwork == null || adNetwork.initialized() || !nativeShouldInitializeServiceOnStart(adNetwork.name()))) {
                try {
                    log("initServiceOnStart", adNetwork.name());
                    adNetwork.onCreate(activity);
                    instance.onInitService(adNetwork.name());
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " initServiceOnStart exception: " + exc.toString());
                }
            }
        }
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork != null && adNetwork.initialized()) {
                try {
                    adNetwork.onStart(activity);
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onStart exception: " + exc.toString());
                }
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        for (ISylarixAd adNetwork : mAdNetworks.values()) {
            if (adNetwork != null && adNetwork.initialized()) {
                try {
                    adNetwork.onStop(activity);
                } catch (Throwable exc) {
                    Log.e(TAG, adNetwork.name() + " onStop exception: " + exc.toString());
                }
            }
        }
    }

    /**
     * Each listener callback logs for the adapter and then forwards the event to native code on
     * the render thread.
     */
    public void onInitService(final String adNetwork) {
        log("onInitService", adNetwork);
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnInitService(adNetwork);
            }
        });
    }

    public void onLowMemory() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onVideoAdCancelled(final String adNetwork) {
        log("onVideoAdCancelled", adNetwork);
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdCancelled(adNetwork);
            }
        });
    }

    public void onVideoAdClicked(final String adNetwork) {
        log("onVideoAdClicked", adNetwork);
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdClicked(adNetwork);
            }
        });
    }

    public void onVideoAdFailed(final String adNetwork) {
        log("onVideoAdFailed", adNetwork);
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdFailed(adNetwork);
            }
        });
    }

    public void onVideoAdFinishPlay(final String adNetwork) {
        log("onVideoAdFinishPlay", adNetwork);
        // Cleared at once on the calling thread, before the native callback runs.
        opened = false;
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdFinishPlay(adNetwork);
            }
        });
    }

    public void onVideoAdReward(final String adNetwork) {
        log("onVideoAdReward", adNetwork);
        Sylarix.runOnRender(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdReward(adNetwork);
            }
        });
    }

    public void onVideoAdWatch(final String adNetwork) {
        log("onVideoAdWatch", adNetwork);
        // Playback has begun, so the start timeout is cancelled. This event goes through
        // runOnGLThread, unlike the other callbacks, which use runOnRender.
        startTimer.cancel();
        Sylarix.runOnGLThread(new Runnable() {
            public void run() {
                SylarixVideoAd.nativeOnVideoAdWatch(adNetwork);
            }
        });
    }

    public void setAndroidId(String id) {
        // Source for the {{{aid}}} and {{{aid_md5}}} placeholders in VAST tags.
        this.mAndroidId = id;
    }

    public void setUserId(String id) {
        // Source for {{{aaid}}}; while this is empty, templates that need it produce an empty tag.
        this.mUserId = id;
    }
}
