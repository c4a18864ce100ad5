package com.elravik.framework;

/**
 * An ads plugin. It reports its results through AdsWrapper.onAdsResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceAds {
}
