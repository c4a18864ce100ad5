/*
 * Fans game analytics calls out to a registry of IEventTracker listeners keyed by each tracker's
 * own name. Trackers join through addListener. Each event then goes either to every registered
 * tracker (the overloads without a tag) or to one tracker found by tag through getListenerByTag,
 * which substitutes NULL_TRACKER when no tracker matches. All state lives in the static map, so
 * registration is process-wide. Debug builds also pre-register NULL_TRACKER and log referral
 * details on launcher create and resume.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SylarixConversionTracker {

    /**
     * Read once when the class initializes, so the debug checks below, including whether
     * NULL_TRACKER is in the map, cannot change while the process runs.
     */
    private static final boolean DEBUG = Sylarix.isDebugBuild();
    private static final String TAG = "SylarixConversionTracker";

    /**
     * Shared fallback for tag lookups. It is built in release builds too, where it never joins the
     * map, so tag-targeted calls still have an object to call.
     */
    private static final IEventTracker NULL_TRACKER = new NullConversionTracker(DEBUG);

    // the null tracker is registered only in debug builds
    private static Map<String, IEventTracker> mListeners = new ConcurrentHashMap<String, IEventTracker>(5, 0.8f, 1);

    static {
        if (DEBUG) {
            mListeners.put(NULL_TRACKER.getTrackerName(), NULL_TRACKER);
        }
    }

    /**
     * The first tracker with a given name wins, and later ones are rejected with an error log. In
     * debug builds, a tracker that shares NULL_TRACKER's name can therefore never be added.
     */
    public static void addListener(IEventTracker listener) {
        if (listener == null) {
            Log.e(TAG, "listener can't be null");
            return;
        }

        // The tag is checked for null before the map is touched because ConcurrentHashMap throws
        // NullPointerException on a null key.
        String tag = listener.getTrackerName();
        if (tag == null) {
            Log.e(TAG, "listener tag can't be null");
            return;
        }

        if (mListeners.containsKey(tag)) {
            Log.e(TAG, "listener with tag <" + tag + "> already registered");
            return;
        }

        mListeners.put(tag, listener);
    }

    public static void disableTracking() {
        // Iterates a weakly consistent view of the map: it never throws
        // ConcurrentModificationException, and a tracker added during the loop may or may not be
        // reached. Trackers stay registered afterwards, so later broadcasts still reach them.
        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.disableTracking();
        }
    }

    /**
     * Targets one tracker. An unknown or null tag disables NULL_TRACKER instead and leaves every
     * registered tracker untouched.
     */
    public static void disableTracking(String trackerTag) {
        getListenerByTag(trackerTag).disableTracking();
    }

    /**
     * Never returns null. A null tag also ends here: ConcurrentHashMap.get takes no null key.
     */
    private static IEventTracker getListenerByTag(String tag) {
        IEventTracker eventTracker = tag == null ? null : mListeners.get(tag);

        if (eventTracker != null) {
            return eventTracker;
        }

        // The miss is logged only in debug builds, so in release a mistyped tag silently routes
        // the call to NULL_TRACKER.
        if (DEBUG) {
            Log.d(TAG, "No listener found for tag: " + tag);
        }

        return NULL_TRACKER;
    }

    /**
     * Logs the calling package and the launch intent's data URI. With no intent or no data, the
     * ref part stays empty, and getCallingPackage gives null unless the activity was started for a
     * result, so a plain launch logs callingPkg=null with an empty ref.
     */
    private static void logReferralSources(Activity activity, String when) {

        if (!DEBUG || activity == null) {
            return;
        }

        String referrer = "";
        Intent intent = activity.getIntent();

        if (intent != null) {
            Uri intentData = intent.getData();

            if (intentData != null) {
                referrer = intentData.toString();
            }
        }

        Log.d(TAG, "ReferralSources at " + when + ": callingPkg=" + activity.getCallingPackage() + " ref=" + referrer);
    }

    /**
     * In debug builds the referral snapshot is logged before any tracker sees the activity.
     * Trackers are then called in map iteration order, which does not follow registration order.
     */
    public static void onLauncherCreate(Activity activity) {

        logReferralSources(activity, "create");

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.onLauncherCreate(activity);
        }
    }

    public static void onLauncherResume(Activity activity) {

        logReferralSources(activity, "resume");

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.onLauncherResume(activity);
        }
    }

    /**
     * Unlike the launcher hooks, this forwards without logging referral sources.
     */
    public static void retrieveDeeplink(Activity activity) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.retrieveDeeplink(activity);
        }
    }

    /**
     * The id goes to each tracker unchanged, and null is not filtered here.
     */
    public static void setCityId(String id) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setCityId(id);
        }
    }

    public static void setGameLang(String lang) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setGameLang(lang);
        }
    }

    public static void setReferralUrl(Uri url) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setReferralUrl(url);
        }

    }

    public static void setUserId(String userId) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.setUserId(userId);
        }
    }

    /**
     * Reaches a single tracker. For example, with only a tracker named A registered, setUserId
     * with tag B goes to NULL_TRACKER and A keeps its old id.
     */
    public static void setUserId(String trackerTag, String userId) {
        getListenerByTag(trackerTag).setUserId(userId);
    }

    public static void trackAchievement(String name, int index) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackAchievement(name, index);
        }
    }

    public static void trackAchievement(String trackerTag, String name, int index) {
        getListenerByTag(trackerTag).trackAchievement(name, index);
    }

    public static void trackBackToGameAfterXAndGetReward(int notificationId) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackBackToGameAfterXAndGetReward(notificationId);
        }
    }

    public static void trackBackToGameAfterXAndGetReward(String trackerTag, int notificationId) {
        getListenerByTag(trackerTag).trackBackToGameAfterXAndGetReward(notificationId);
    }

    public static void trackBackToGameFromBanner(int level, boolean success) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackBackToGameFromBanner(level, success);
        }
    }

    public static void trackBackToGameFromBanner(String trackerTag, int level, boolean success) {
        getListenerByTag(trackerTag).trackBackToGameFromBanner(level, success);
    }

    public static void trackCrosspromoEvent(String action, int id, String status, String storeId) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackCrosspromoEvent(action, id, status, storeId);
        }
    }

    public static void trackCrosspromoEvent(String trackerTag, String action, int id, String status, String storeId) {
        getListenerByTag(trackerTag).trackCrosspromoEvent(action, id, status, storeId);
    }

    public static void trackCustomEvent(String name) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackCustomEvent(name);
        }
    }

    public static void trackCustomEvent(String trackerTag, String name) {
        getListenerByTag(trackerTag).trackCustomEvent(name);
    }

    public static void trackFbLogin() {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackFbLogin();
        }
    }

    public static void trackFbLogin(String trackerTag) {
        getListenerByTag(trackerTag).trackFbLogin();
    }

    /**
     * Neither trackIap overload has a tag-targeted form, so purchase events go to every registered
     * tracker.
     */
    public static void trackIap(SylarixBilling.PurchaseDetails details) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIap(details);
        }
    }

    public static void trackIap(SylarixBilling.PurchaseDetails details, String signature, String content) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIap(details, signature, content);
        }
    }

    public static void trackIapSum(int spentSum) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackIapSum(spentSum);
        }
    }

    public static void trackIapSum(String trackerTag, int spentSum) {
        getListenerByTag(trackerTag).trackIapSum(spentSum);
    }

    public static void trackLevel(int level) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackLevel(level);
        }
    }

    public static void trackLevel(String trackerTag, int level) {
        getListenerByTag(trackerTag).trackLevel(level);
    }

    public static void trackReturningUser() {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackReturningUser();
        }
    }

    public static void trackReturningUser(String trackerTag) {
        getListenerByTag(trackerTag).trackReturningUser();
    }

    public static void trackSpendCashOnAcceleration(int spent) {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackSpendCashOnAcceleration(spent);
        }
    }

    public static void trackSpendCashOnAcceleration(String trackerTag, int spent) {
        getListenerByTag(trackerTag).trackSpendCashOnAcceleration(spent);
    }

    public static void trackTutorialComplete() {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackTutorialComplete();
        }
    }

    public static void trackTutorialComplete(String trackerTag) {
        getListenerByTag(trackerTag).trackTutorialComplete();
    }

    public static void trackZooRestored() {

        for (IEventTracker eventTracker : mListeners.values()) {
            eventTracker.trackZooRestored();
        }
    }

    /**
     * As with the other targeted calls, in a release build a tag with no match reaches only
     * NULL_TRACKER.
     */
    public static void trackZooRestored(String trackerTag) {
        getListenerByTag(trackerTag).trackZooRestored();
    }

}
