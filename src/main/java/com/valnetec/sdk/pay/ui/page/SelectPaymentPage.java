/*
 * Shows the available payment channels as icon buttons and sends each tap to a
 * PaymentClickListener for that channel. init clears PriorityPage's guard, sets the title bar
 * according to whether the page was opened from another page, and skips channels that cannot take
 * the order amount. The static shieldClick flag here is shared by every PaymentClickListener.
 */
package com.valnetec.sdk.pay.ui.page;

import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.ui.widget.CCTypeButton;
import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;

import java.util.ArrayList;

/** *********
 * 选择支付方式 
 * 该页面可以选择 微信 支付宝 银行卡。。。
 * */
public class SelectPaymentPage extends BasePage{
	private static SelectPaymentPage instance;
	
	private ArrayList<PayChannel> cocoTypes = null;
	/**
	 * There are six slots, and the channel list index selects both the slot and the cc_pay_select_
	 * view id, so the list must hold at most six channels.
	 */
	private CCTypeButton[] typeButtons = new CCTypeButton[6]; // max size
	private int amount;
	static boolean shieldClick = false;
	
	public static SelectPaymentPage getInstance(){
		if(instance == null){
			instance = new SelectPaymentPage();
		}
		return instance;
	}
	
	/**
	 * Returns the display label for each channel; any other channel gets an empty string.
	 */
	private String typeName(PayChannel type) {
		if (type == PayChannel.COCO_ALI) {
			return "支付宝";
		} else if (type == PayChannel.COCO_UNION) {
			return "银行卡";
		} else if (type == PayChannel.COCO_COIN) {
			return "coco币";
		} else if (type == PayChannel.COCO_GAME_CARD) {
			return "游戏点卡";
		} else if (type == PayChannel.COCO_SMS_CARD) {
			return "话费卡";
		} else if (type == PayChannel.COCO_WX_WAP) {
			return "微信";
		}
		return "";
	}
	
	@Override
	public void init() {
		super.init();
		PriorityPage.setShieldClick(false);
		SdkApi.onEvent("PL", null, false);
		this.amount = Integer.parseInt(PayManager.getInstance().getPayInfo().totalFee);
		//数据处理
		if(this.getFromName().equals("no_from")) {
			pageTitle.setType("only_close");
		} else {
			pageTitle.setType("both");
		}
		
		this.cocoTypes = PayListManager.getInstance().getCocoType();
		
		for(int i = 0; i < this.cocoTypes.size(); i++) {
			
			PayChannel type = this.cocoTypes.get(i);
			// The SMS card is hidden above 1000 and game cards above 500, so an amount of 800
			// shows the SMS card but not game cards. A hidden channel leaves its slot index unused
			// instead of moving later channels up.
			if (!((type == PayChannel.COCO_SMS_CARD && amount > 1000) ||
					(type == PayChannel.COCO_GAME_CARD && amount > 500))) {
				
				typeButtons[i] = (CCTypeButton)rootView.findViewById(context.getResources().getIdentifier("cc_pay_select_" + i, "id", context.getPackageName()));
				typeButtons[i].setProperty(PayUtils.getIcon(type), typeName(type), true);
				typeButtons[i].setOnClickListener(new PaymentClickListener(this, type));
				
			}
			
		}
	}
	
	@Override
	protected void onBack() {
		super.onBack();
		SdkApi.onEvent("PLR", null, false);
	}

	@Override
	protected void onClose() {
		SdkApi.onEvent("PLCC", null, false);
		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		PayResultDispatcher.payCallbackCancel();
	}
	
	public static void setShieldClick(boolean isShield) {
		shieldClick = isShield;
	}
	
}
