/*
 * Checks DrawableCache's integer index bands against a Robolectric application. Indices in the
 * 1000s give bitmaps that are decoded once and then served from the cache. A 2000 index gives a
 * state list built from image rows, and 3000s and 4000s indices give gradients and shapes coloured
 * from the ResourceConfig tables. setUp takes the shared instance and tearDown clears it, so no
 * test sees bitmaps left by another.
 */
package com.unionpay.mobile.android.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {

	/**
	 * Reassigned by the clear test, so tearDown always clears the instance currently in use rather
	 * than one already discarded.
	 */
	private DrawableCache cache;

	@Before
	public void setUp() {
		cache = DrawableCache.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		cache.clear();
	}

	/**
	 * Image indices are expected to give a BitmapDrawable; any other drawable type ends the test
	 * with a ClassCastException here.
	 */
	private static Bitmap bitmap(Drawable d) {
		return ((BitmapDrawable) d).getBitmap();
	}

	@Test
	public void imageBandDecodesDataBinOnceThenServesCache() {
		Bitmap image = bitmap(cache.getDrawable(1018));
		assertEquals(24, image.getWidth());
		assertEquals(12, image.getHeight());
		// The same Bitmap object on the second call shows the entry came from the cache and was
		// not decoded again.
		assertSame(image, bitmap(cache.getDrawable(1018)));
	}

	@Test
	public void stateBandUsesItsRowForEachState() {
		StateListDrawable d = (StateListDrawable) cache.getDrawable(2000);
		// The pressed state shows row 1019, and the empty state falls back to row 1018.
		d.setState(new int[] { android.R.attr.state_pressed });
		assertSame(bitmap(cache.getDrawable(1019)), bitmap(d.getCurrent()));
		d.setState(new int[0]);
		assertSame(bitmap(cache.getDrawable(1018)), bitmap(d.getCurrent()));
	}

	@Test
	public void gradientAndShapeBandsUseTheirRows() {
		// The row follows from the index minus the band base: 3008 - 3000 = 8 selects
		// colorTable[8], and 4007 - 4000 = 7 selects fillColors[7].
		assertArrayEquals(ResourceConfig.colorTable[8], ((GradientDrawable) cache.getDrawable(3008)).getColors());
		GradientDrawable shape = (GradientDrawable) cache.getDrawable(4007);
		assertEquals(ResourceConfig.fillColors[7], shape.getColor().getDefaultColor());
		assertEquals(GradientDrawable.OVAL, shape.getShape());
	}

	@Test
	public void scaledImageKeepsAspectWhenOneSideIsFree() {
		// -1 leaves that side free, and the other is scaled to keep the source's 2:1 aspect.
		// Height 6 gives width 6 * 2 = 12, and width 48 gives height 48 / 2 = 24. When both sides
		// are given, the result is exactly 10x10 and the aspect is not kept.
		Bitmap byHeight = bitmap(cache.getScaledDrawable(1020, -1, 6));
		assertEquals(12, byHeight.getWidth());
		assertEquals(6, byHeight.getHeight());
		Bitmap byWidth = bitmap(cache.getScaledDrawable(1021, 48, -1));
		assertEquals(48, byWidth.getWidth());
		assertEquals(24, byWidth.getHeight());
		Bitmap both = bitmap(cache.getScaledDrawable(1022, 10, 10));
		assertEquals(10, both.getWidth());
		assertEquals(10, both.getHeight());
	}

	@Test
	public void clearRecyclesAndStartsAFreshCache() {
		Bitmap image = bitmap(cache.getDrawable(1004));
		cache.clear();
		// clear recycles the bitmaps it handed out, so a caller still holding one must not draw it
		// afterwards.
		assertTrue(image.isRecycled());
		DrawableCache fresh = DrawableCache.getInstance(RuntimeEnvironment.getApplication());
		assertNotSame(cache, fresh);
		cache = fresh;
		assertFalse(bitmap(cache.getDrawable(1004)).isRecycled());
	}

	@Test
	public void indexOutsideTheBandsGivesNull() {
		// -1 lies below the first band and 5000 lies above the last, so both give null rather than
		// throwing.
		assertNull(cache.getDrawable(-1));
		assertNull(cache.getDrawable(5000));
	}
}
