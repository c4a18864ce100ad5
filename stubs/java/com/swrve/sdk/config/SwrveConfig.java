package com.swrve.sdk.config;

/**
 * Stand-in for the Swrve SDK's SwrveConfig: the settings of a new instance. The game sets only
 * the push sender id (by reflection).
 */
public class SwrveConfig {
    private String senderId = null;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }
}
