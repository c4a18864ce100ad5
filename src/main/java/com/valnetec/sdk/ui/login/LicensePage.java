/*
 * Singleton page that shows the user agreement: init finds the TextView whose resource id name is
 * "license" in the host package and fills it with TextConstants.content rendered as HTML.
 */
package com.valnetec.sdk.ui.login;

import android.text.Html;
import android.widget.TextView;

import com.valnetec.sdk.text.TextConstants;
import com.valnetec.sdk.ui.BasePage;

/**
 * 页面用户协议
 * 
 * 
 */
public class LicensePage extends BasePage {
	private static LicensePage instance;
	
	public static LicensePage getInstance() {
		if (instance == null) {
			instance = new LicensePage();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		super.init();
		licenseView = (TextView)rootView.findViewById(context.getResources().getIdentifier("license", "id", context.getPackageName()));
		String text = TextConstants.content;
		licenseView.setText(Html.fromHtml(text));
	}
	
	private TextView licenseView;
}
