package com.valnetec.sdk.pay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * One payment method on the select page: its icon above its name. A slot that gets no method
 * keeps the visibility its layout gives it.
 */
public class CCTypeButton extends Button {

	public CCTypeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * drawableName "" shows no icon.
	 */
	public void setProperty(String drawableName, String label, boolean show) {
		Context c = getContext();
		setCompoundDrawablesWithIntrinsicBounds(0,
				c.getResources().getIdentifier(drawableName, "drawable", c.getPackageName()), 0, 0);
		setText(label);
		setVisibility(show ? VISIBLE : GONE);
	}
}
