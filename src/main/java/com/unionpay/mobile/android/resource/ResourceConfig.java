/*
 * Static lookup tables that DrawableCache reads by the remainder of an id within its thousands
 * band. The 2000 band uses drawableIds. The 3000 band reads shapeTypes, colorTable, gradientStops
 * and alphaMatrices at the same index. The 4000 band reads fillColors, cornerRadii and sizes at
 * the same index.
 */
package com.unionpay.mobile.android.resource;

import com.unionpay.mobile.android.global.GlobalConstants;

public final class ResourceConfig {

	/**
	 * Only the first four ids of a row are read. Example: id 2004 selects {1007, -1, -1, 1008},
	 * and its -1 slots come back as null.
	 */
	public static final int drawableIds[][] = {
			{ 1018, 1019, -1, -1 },
			{ 4000, 4001, -1, -1 },
			{ 4002, 4003, -1, -1 },
			{ 1036, 1037, -1, -1 },
			{ 1007, -1, -1, 1008 },
			{ 4005, 4006, -1, -1 },
			{ 4007, 4008, -1, -1 },
			{ 1006, 1005, 1004, -1, -1 },
			{ 1006, 1005, 1004, -1, -1 },
			{ 1024, 1024, -1, -1 },
			{ 1025, 1025, -1, -1 },
			{ 4012, 4013, -1, -1 },
			{ 4014, 4015, -1, -1 },
			{ 1013, 1013, -1, -1 },
			{ 1013, 1014, 1014, -1 } };

	/**
	 * Each row must be as long as the colorTable row at the same index; row 8 has four entries in
	 * both.
	 */
	public static final float gradientStops[][] = { { 0f, 0.95f, 1f },
			{ 0f, 0.95f, 1f }, { 0f, 0.5f, 1f }, { 0f, 0.5f, 1f },
			{ 0f, 0.5f, 1f }, { 0f, 0.5f, 1f }, { 0f, 0.5f, 1f },
			{ 0f, 0.5f, 1f }, { 0f, 0.25f, 0.5f, 1f }, { 0f, 0.5f, 1f } };

	/**
	 * Elements 0 to 3 of a row are passed to the gradient builder as four separate floats.
	 */
	public static final float alphaMatrices[][] = { { 0f, 0f, 0f, GlobalConstants.primaryAlpha },
			{ 0f, 0f, 0f, GlobalConstants.primaryAlpha }, { 0f, 0f, 0f, GlobalConstants.primaryAlpha },
			{ 0f, 0f, 0f, GlobalConstants.primaryAlpha },
			{ 0f, 0f, 0f, GlobalConstants.secondaryAlpha }, { 0f, 0f, 0f, GlobalConstants.secondaryAlpha },
			{ 0f, 0f, 0f, GlobalConstants.secondaryAlpha }, { 0f, 0f, 0f, GlobalConstants.secondaryAlpha },
			{ 0f, 0f, 0f, GlobalConstants.tertiaryAlpha }, { 0f, 0f, 0f, GlobalConstants.quaternaryAlpha } };

	public static final int colorTable[][] = { { -10303937, -13655552, -9584818 },
			{ -11881683, -14513662, -14513662 },
			{ -12805904, -14186789, -15568442 },
			{ -13991189, -15045681, -16033611 },
			{ -11818241, -13067277, -14053914 },
			{ -14582560, -13726992, -12804866 },
			{ -854539, -1643540, -2367263 },
			{ -2892837, -1972505, -855309 },
			{ -10705958, -10705958, -10705958, -10705958 },
			{ -16746013, -16751172, -16758134 } };

	/**
	 * The four 3000-band arrays must each keep ten entries.
	 */
	public static final int shapeTypes[] = { -1, -1, -1, -1, 0, 0, 0, 0, 0, 0 };
	/**
	 * These three 4000-band arrays each hold sixteen entries and must stay the same length.
	 */
	public static final int fillColors[] = {-16749391, -16761484, -16749391, -16766120, -1, -16749391, -16761484, -194295, -6873052, -15568442, -16033611, -6965796, -657931, -3355444, -1, -3355444};
	public static final int cornerRadii[] = { 8, 8, 4, 4, -1, 12, 12, -1, -1, -1, -1, -1, 0, 0, 0, 0 };
	public static final float sizes[] = { 3f, 3f, 3f, 3f, 5f, 3f, 3f, 18f, 18f, 5f, 5f, 5f, 0f, 0f, 0f, 0f };

}
