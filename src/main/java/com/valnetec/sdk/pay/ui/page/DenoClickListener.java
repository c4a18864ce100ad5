/*
 * Handles a tap on one denomination button by recording the chosen amount on the shared order and
 * moving to the number and password input page.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.view.View.OnClickListener;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;

class DenoClickListener implements OnClickListener {

	String amount = "";
	final SelectDenoPage page;
	public DenoClickListener(SelectDenoPage page, String amount) {
		this.page = page;
		this.amount = amount;
	}

	@Override
	public void onClick(View v) {
		Logger.d("CCPageSelectDeno  "+amount);
		// The event name joins the page's prefix and the amount, so prefix "PMC" with amount "50"
		// sends "PMC_50_C".
		SdkApi.onEvent(page.eventPrefix+"_"+amount+"_C", null, false);
		PayManager.getInstance().getPayInfo().setAmt(amount);
		PayManager.getInstance().go("cc_pay_page_payinput_num_pw", null);
	}

}
