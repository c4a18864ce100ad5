/*
 * Shows the SDK version: getInstance lazily creates one shared instance without synchronization,
 * and init records the ULCSDIS event and writes CCSdk.getVersion() into the tv_version view.
 * Clicks and parameters are handled entirely by BasePage.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.CCSdk;
import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.BasePage;

public class AboutPage extends BasePage {
	private static AboutPage instance = null;

	public static AboutPage getInstance() {
		if (instance == null) {
			instance = new AboutPage();
		}
		return instance;
	}

	@Override
	public void init() {
		super.init();

		SdkApi.onEvent("ULCSDIS", null, false);

		TextView tv_cc_version = (TextView) rootView
				.findViewById(context.getResources().getIdentifier(
						"tv_version", "id", context.getPackageName()));
		tv_cc_version.setText(CCSdk.getVersion());
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	protected void setParam(Bundle params) {
		super.setParam(params);
	}
}
