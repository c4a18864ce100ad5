package com.unionpay.mobile.android.resource;

/**
 * Marks this package so DrawableCache can reach assets/data.bin through its class loader.
 */
public final class ResourceAnchor {
}
