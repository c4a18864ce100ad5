package com.swrve.sdk;

/**
 * Stand-in for the Swrve SDK's SwrveIAPRewards: the rewards of a purchase, passed to iapPlay.
 * The game adds none.
 */
public class SwrveIAPRewards {
}
