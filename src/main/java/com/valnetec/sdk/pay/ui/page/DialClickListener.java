/*
 * Click handler for the support line on the failure page: it logs an event and opens the phone
 * dialer with a fixed tel: number. ACTION_DIAL only fills in the number and does not place the
 * call.
 */
package com.valnetec.sdk.pay.ui.page;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.CCActivity;

class DialClickListener implements View.OnClickListener {
	final PayFailedPage page;
	DialClickListener(PayFailedPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		SdkApi.onEvent("PFP", null, false);
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
    	CCActivity.getCurrent().startActivity(intent);
	}

}
