/*
 * Logs an event named from the page's eventPrefix plus "NF" when the card number field gains
 * focus, e.g. "PMCNF" for phone cards; losing focus logs nothing.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.valnetec.sdk.api.SdkApi;

class NumFocusListener implements OnFocusChangeListener{
	final CardInputPage page;
	
	NumFocusListener(CardInputPage page) {
		this.page = page;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			SdkApi.onEvent(page.eventPrefix + "NF", null, false);
		}
	}

}
