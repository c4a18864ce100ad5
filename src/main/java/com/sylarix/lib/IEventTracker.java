/*
 * Declares what one tracker must accept: hooks for the launcher activity, settings for user, city,
 * language and referral, a call that disables tracking, and one method for each game event, with
 * getTrackerName identifying the tracker.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.net.Uri;

/**
 * An analytics or attribution tracker that SylarixConversionTracker passes the game's events to.
 */
public interface IEventTracker {
    String getTrackerName();

    void onLauncherCreate(Activity activity);
    void onLauncherResume(Activity activity);
    void retrieveDeeplink(Activity activity);

    void setUserId(String userId);
    void setCityId(String id);
    void setGameLang(String lang);
    void setReferralUrl(Uri url);
    void disableTracking();

    void trackReturningUser();
    void trackLevel(int level);
    void trackSpendCashOnAcceleration(int bucketOf10Cash);
    void trackZooRestored();
    /**
     * The sum is an int in cents, so a price of 4.99 arrives as 499.
     */
    void trackIapSum(int cents);
    void trackAchievement(String achievementId, int num);
    void trackTutorialComplete();
    void trackCustomEvent(String name);
    void trackCrosspromoEvent(String game, int kind, String id, String campaign);
    void trackBackToGameAfterXAndGetReward(int secondsAfter);
    void trackBackToGameFromBanner(int bannerId, boolean specBanner);
    void trackFbLogin();
    void trackIap(SylarixBilling.PurchaseDetails details);
    /**
     * This overload adds a signature and a content string to the same purchase details.
     */
    void trackIap(SylarixBilling.PurchaseDetails details, String signature, String content);
}
