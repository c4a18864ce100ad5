/*
 * Handles a tap on one channel button of the payment-list page. It blocks repeat taps through
 * SelectPaymentPage's static shieldClick flag and logs an analytics event. Depending on the
 * channel, it sets the order's payment type and then starts that channel's SDK payment, sends a
 * coco-coin request, or navigates to the denomination or game-card page.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.view.View.OnClickListener;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.channel.AliPay;
import com.valnetec.sdk.pay.channel.UnionPay;
import com.valnetec.sdk.pay.channel.WeChatPay;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.CCActivity;

class PaymentClickListener implements OnClickListener {

	PayChannel channel = null;
	final SelectPaymentPage page;
	public PaymentClickListener(SelectPaymentPage page, PayChannel channel) {
		this.page = page;
		this.channel = channel;
	}

	@Override
	public void onClick(View v) {

		// Every listener on the page shares this flag, so after any channel is tapped all later
		// taps are ignored until setShieldClick(false) is called.
		if(SelectPaymentPage.shieldClick == true){
			return;
		}
		
		SelectPaymentPage.setShieldClick(true);
		
		Logger.d("CCPageSelectPayment  "+ channel);
		
		if(channel==PayChannel.COCO_ALI)
		{
			SdkApi.onEvent("PLALI", null, false);
			//COCO_ALI 
			PayManager.getInstance().getPayInfo().setType("alipay_mobile");
			new AliPay(PayManager.getInstance().getContext()).ccAli_Pay(new PaymentAliCallback(this));			
		}
		else if(channel==PayChannel.COCO_UNION)
		{
			// COCO_UNION
			SdkApi.onEvent("PLALICARD", null, false);
			PayManager.getInstance().getPayInfo().setType("union_pay_mobile");
			new UnionPay(CCActivity.getCurrent()).ccunion_pay();
		}
		else if(channel==PayChannel.COCO_COIN)
		{
			// COCO_COIN
			SdkApi.onEvent("PLC", null, false);
			String fee = PayManager.getInstance().getPayInfo().totalFee;
			String serial = PayManager.getInstance().getPayInfo().expandInfo;
			PayManager.getInstance().getPayInfo().setType("coco_coin");
			// The result comes back through CocoCoinCallback, which reports success or failure
			// itself, so this listener does nothing more here.
			PayNetwork.payCoco(fee, serial, new CocoCoinCallback(this));
			
		}
		else if(channel==PayChannel.COCO_SMS_CARD)
		{
			SdkApi.onEvent("PLMC", null, false);
			// COCO_SMS_CARD - pay
			PayManager.getInstance().getPayInfo().setType("smscard");
			PayManager.getInstance().go("cc_pay_page_deno", null);
		}
		else if(channel==PayChannel.COCO_GAME_CARD)
		{
			SdkApi.onEvent("PLGC", null, false);
			// COCO_GAME_CARD
			PayManager.getInstance().go("cc_pay_page_game_card", null);
		}
		else if(channel==PayChannel.COCO_WX_WAP)
		{
			SdkApi.onEvent("PLWXW", null, false);
			// COCO_WX_WAP
			PayManager.getInstance().getPayInfo().setType("wx_wap");
			new WeChatPay(CCActivity.getCurrent()).ccWeChat_Pay();
		}
	}
	
}
