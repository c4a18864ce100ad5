package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Drop-down list of the login page's cached accounts.
 */
public class CCSpinner extends Spinner {

	public CCSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
