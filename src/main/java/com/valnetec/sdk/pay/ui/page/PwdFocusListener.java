/*
 * Logs the page's eventPrefix plus "PF" when the password field gains focus, e.g. "PGC_qq_card_PF"
 * for type qq_card; losing focus is ignored.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.valnetec.sdk.api.SdkApi;

class PwdFocusListener implements OnFocusChangeListener{
	final CardInputPage page;
	
	PwdFocusListener(CardInputPage page) {
		this.page = page;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			SdkApi.onEvent(page.eventPrefix + "PF", null, false);
		}
	}
}
