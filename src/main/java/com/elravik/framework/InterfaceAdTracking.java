/*
 * Contract for a statistics plugin that records named events and login, register and payment facts
 * as string tables.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * An ad tracking (event statistics) plugin, created by NativeInvoker.loadAdTrackingPlugin.
 */
public interface InterfaceAdTracking {
    void trackEvent(String eventId);

    /**
     * Overload that sends string key-value data along with the event id.
     */
    void trackEvent(String eventId, Hashtable<String, String> eventData);

    boolean isFunctionSupported(String functionName);

    String getPluginVersion();

    String getSDKVersion();

    void onLogin(Hashtable<String, String> userData);

    void onRegister(String channelName);

    void onPay(Hashtable<String, String> payData);
}
