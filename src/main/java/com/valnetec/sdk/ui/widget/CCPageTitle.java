/*
 * Builds the title bar by inflating cc_widget_page_title into itself, reads cc_type and cc_title
 * through a styleable looked up by name, and applies the type by hiding the back or close button.
 */
package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.sdk.text.SdkUtils;

/**
 * Title bar of a page: btn_back, tv_title and btn_close. The XML attributes cc_type ("both",
 * "only_back" or "only_close", default "both") and cc_title set which buttons show and the title.
 */
public class CCPageTitle extends RelativeLayout {

	private String type = "both";

	public CCPageTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, res(context, "cc_widget_page_title", "layout"), this);
		int[] styleable = SdkUtils.getStyleableArray(context, "CCPageTitle");
		// With no CCPageTitle styleable in the package, the attributes are skipped and the bar
		// keeps type "both" and the layout's title.
		if (styleable != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, styleable);
			String t = a.getString(SdkUtils.getStyleableAttrIndex(context, "CCPageTitle", "cc_type"));
			String title = a.getString(SdkUtils.getStyleableAttrIndex(context, "CCPageTitle", "cc_title"));
			a.recycle();
			// An unset cc_type leaves the field at its default "both".
			if (t != null) {
				type = t;
			}
			if (title != null) {
				((TextView) findViewById(res(context, "tv_title", "id"))).setText(title);
			}
		}
		// This runs even without attributes, so the buttons always match the type.
		setType(type);
	}

	private static int res(Context context, String name, String kind) {
		return context.getResources().getIdentifier(name, kind, context.getPackageName());
	}

	/**
	 * Never null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		// Each button is hidden only by the opposite one-sided type; "both" or any other value
		// shows both.
		findViewById(res(getContext(), "btn_back", "id")).setVisibility(
				"only_close".equals(type) ? INVISIBLE : VISIBLE);
		findViewById(res(getContext(), "btn_close", "id")).setVisibility(
				"only_back".equals(type) ? INVISIBLE : VISIBLE);
	}
}
