package com.unionpay.mobile.android.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds the drawables that DrawableCache describes with ResourceConfig rows.
 */
public final class DrawableFactory {

	/**
	 * One drawable per state: normal, pressed, focused, disabled. A null one leaves its state out.
	 */
	public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable focused, Drawable disabled) {
		StateListDrawable d = new StateListDrawable();
		if (disabled != null)
			d.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		if (pressed != null)
			d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		if (focused != null)
			d.addState(new int[] { android.R.attr.state_focused }, focused);
		if (normal != null)
			d.addState(new int[0], normal);
		return d;
	}

	/**
	 * A top-to-bottom gradient with the colours at the given stops. A shape below 0 keeps the
	 * rectangle. r, g, b and a are the alpha row of a colour matrix: the new alpha is
	 * r*red + g*green + b*blue + a*alpha.
	 */
	public static Drawable createGradientDrawable(int shape, int[] colors, float[] stops, float r, float g, float b, float a) {
		GradientDrawable d = new GradientDrawable();
		if (shape >= 0)
			d.setShape(shape);
		d.setColors(colors, stops);
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, r, g, b, a, 0 });
		d.setColorFilter(new ColorMatrixColorFilter(matrix));
		return d;
	}

	/**
	 * A filled rectangle with corners of the given radius, or an oval when the radius is below 0.
	 * A size above 0 is its width and height.
	 */
	public static Drawable createShapeDrawable(int color, int radius, float size) {
		GradientDrawable d = new GradientDrawable();
		if (radius < 0)
			d.setShape(GradientDrawable.OVAL);
		else
			d.setCornerRadius(radius);
		d.setColor(color);
		if (size > 0)
			d.setSize((int) size, (int) size);
		return d;
	}

}
