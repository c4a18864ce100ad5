package com.sylarix.lib;

import android.app.Activity;
import android.net.Uri;

/**
 * Event tracker that tracks nothing; it only logs the calls when logging is enabled.
 */

public class NullConversionTracker implements IEventTracker
{
    /**
     * Value reported by getTrackerName; it is kept apart from the log TAG, although both hold the
     * same text.
     */
    private static final String TRACKER_NAME = "NullConversionTracker";
    private static final String TAG = "NullConversionTracker";

    /**
     * Final and set once in the constructor, so logging cannot be switched later; when it is
     * false, every method does nothing at all.
     */
    private final boolean mLog;

    public NullConversionTracker(boolean writeLog)
    {
        mLog = writeLog;
    }

    @Override
    public void onLauncherCreate(Activity activity) {
        if (mLog) Log.d(TAG, "dummy onLauncherCreate called");
    }

    @Override
    public void onLauncherResume(Activity activity) {
        if (mLog) Log.d(TAG, "dummy onLauncherResume called");
    }

    @Override
    public void setUserId(String uid)
    {
        if (mLog) Log.d(TAG, "dummy setUserId called");
    }

    @Override
    public void retrieveDeeplink(Activity activity)
    {
        if (mLog) Log.d(TAG, "dummy retrieveDeeplink called");
    }

    @Override
    public void trackReturningUser()
    {
        if (mLog) Log.d(TAG, "dummy trackReturningUser called");
    }

    public void setCityId(String id)
    {
        if (mLog) Log.d(TAG, "dummy setCityId called");
    }

    public void setGameLang(String lang)
    {
        if (mLog) Log.d(TAG, "dummy setGameLang called");
    }

    public void trackLevel(int level)
    {
        if (mLog) Log.d(TAG, "dummy trackLevel called");
    }

    /**
     * As in the other tracking methods, the argument is never read, so no value is checked,
     * rounded or stored here.
     */
    public void trackSpendCashOnAcceleration(int bucketOf10Cash)
    {
        if (mLog) Log.d(TAG, "dummy trackSpendCashOnAcceleration called");
    }

    public void trackZooRestored()
    {
        if (mLog) Log.d(TAG, "dummy trackZooRestored called");
    }

    public void trackIapSum(int cents)
    {
        if (mLog) Log.d(TAG, "dummy trackIapSum called");
    }

    public void disableTracking()
    {
        if (mLog) Log.d(TAG, "dummy disableTracking called");
    }

    @Override
    public void trackAchievement(String achievementId, int num)
    {
        if (mLog) Log.d(TAG, "dummy trackAchievement called");
    }

    @Override
    public void trackTutorialComplete()
    {
        if (mLog) Log.d(TAG, "dummy trackTutorialComplete called");
    }

    public void trackCustomEvent(String name)
    {
        if (mLog) Log.d(TAG, "dummy trackCustomEvent called");
    }

    @Override
    public void trackCrosspromoEvent(String game, int kind, String id, String campaign)
    {
        if (mLog) Log.d(TAG, "dummy trackCrosspromoEvent called");
    }

    public void trackBackToGameAfterXAndGetReward(int secondsAfter)
    {
        if (mLog) Log.d(TAG, "dummy trackBackToGameAfterXAndGetReward called");
    }

    public void trackBackToGameFromBanner(int bannerId, boolean specBanner)
    {
        if (mLog) Log.d(TAG, "dummy trackBackToGameFromBanner called");
    }

    @Override
    public void trackFbLogin()
    {
        if (mLog) Log.d(TAG, "dummy trackFbLogin called");
    }

    @Override
    public void trackIap(SylarixBilling.PurchaseDetails details)
    {
        // The purchase details are not read, so even a null argument is accepted without error.
        if (mLog) Log.d(TAG, "dummy trackIap called for purchase");
    }

    /**
     * The signature and content are ignored as well; only the call is logged.
     */
    @Override
    public void trackIap(SylarixBilling.PurchaseDetails details, String signature, String content)
    {
        if (mLog) Log.d(TAG, "dummy trackIap called for purchase+json+sig");
    }

    @Override
    public void setReferralUrl(Uri url){
        if (mLog) Log.d(TAG, "dummy setReferralUrl called");
    }

    /**
     * This is the only method that returns a value, and it returns the same value whether or not
     * logging is on.
     */
    @Override
    public String getTrackerName()
    {
        return TRACKER_NAME;
    }
}
