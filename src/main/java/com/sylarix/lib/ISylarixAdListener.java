package com.sylarix.lib;

/**
 * What an ad network reports (by network name) and the services it may ask for, see
 * SylarixVideoAd.
 */
public interface ISylarixAdListener {
    void onInitService(String adNetwork);
    void onVideoAdWatch(String adNetwork);
    void onVideoAdReward(String adNetwork);
    void onVideoAdFinishPlay(String adNetwork);
    void onVideoAdFailed(String adNetwork);
    void onVideoAdClicked(String adNetwork);
    void onVideoAdCancelled(String adNetwork);

    String getVastTag(String adName);
    String getUserId();
    String currentLocation();
    boolean isDebugMode(String adName);
    boolean isLogEnabled(String adName);
    void log(String msg, String adName);
}
