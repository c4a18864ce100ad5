/*
 * Validates the card inputs on submit and sends the card payment. If both fields are empty it
 * shows error 1010, and a number without a password shows 1011. Otherwise it logs a phone card or
 * game card event and passes the order, the chosen card and the field text to
 * PayNetwork.makePayment, whose reply goes to CardPayCallback.
 */
package com.valnetec.sdk.pay.ui.page;

import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayManager;

public class SubmitClickListener implements OnClickListener {

	final CardInputPage page;
	
	public SubmitClickListener(CardInputPage page){
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		boolean valid = true;
		if ("".equals(page.pwdEdit.getText().toString().trim())
				&& !"".equals(page.numEdit.getText().toString().trim())) {
			valid = false;
			page.showErrorInfo(1011);
		}
		if ("".equals(page.numEdit.getText().toString().trim())
				&& "".equals(page.pwdEdit.getText().toString().trim())) {
			valid = false;
			page.showErrorInfo(1010);
		}
		Log.d("CCPageInputNumPw", page.numEdit.getText().toString());
		if (valid) {
			if (page.payInfo.type.equals("smscard")) {
				SdkApi.onEvent("PMCCO", null, false);
			}
			else {
				SdkApi.onEvent("PGCCO", null, false);
			}
			PayNetwork.makePayment(PayManager
					.getInstance().getPayInfo(), page.card, page.numEdit
					.getText().toString(), page.pwdEdit.getText()
					.toString(), new CardPayCallback(this));
		}
		
		
	}

}
