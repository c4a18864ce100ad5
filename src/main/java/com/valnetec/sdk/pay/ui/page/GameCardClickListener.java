/*
 * Handles a tap on one game-card type by storing that type on the shared order and opening the
 * denomination page with the type's denomination-table index.
 */
package com.valnetec.sdk.pay.ui.page;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;

class GameCardClickListener implements OnClickListener {

	String cardType = null;
	final SelectGameCardPage page;
	public GameCardClickListener(SelectGameCardPage page, String cardType) {
		this.page = page;
		this.cardType = cardType;
	}

	@Override
	public void onClick(View v) {
		Logger.d("flx"+cardType);
		SdkApi.onEvent("PGC_"+cardType, null, false);
		// This must be set before go, because the denomination page reads the order type in its
		// init to choose its event prefix and amount table.
		PayManager.getInstance().getPayInfo().setType(cardType);
		
		int index = PayUtils.selectDenoIndex(cardType);
		Bundle args = new Bundle();
		args.putInt("index", index);
		
		PayManager.getInstance().go("cc_pay_page_deno", args);
		
	}

}
