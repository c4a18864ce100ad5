package com.unionpay.mobile.android.global;

/**
 * Shared constants. The alphas are the opacity steps (1 = opaque) that ResourceConfig puts in the
 * alpha row of its gradient colour matrices.
 */
public final class GlobalConstants {

	public static final float primaryAlpha = 0.87f;
	public static final float secondaryAlpha = 0.54f;
	public static final float tertiaryAlpha = 0.38f;
	public static final float quaternaryAlpha = 0.12f;

}
