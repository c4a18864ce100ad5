/*
 * Shows one button per game-card type from PayListManager's list, along with the order amount.
 * Each tap passes that type's paymentType to a GameCardClickListener. Closing the page finishes
 * the activity and reports cancellation.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

import java.util.ArrayList;

/**
 * 选择游戏卡
 */

public class SelectGameCardPage extends BasePage {
	
	private static SelectGameCardPage instance;
	
	private ArrayList<PaymentMethod> cardList = null;
	private PayChannel[] cardTypes=new PayChannel[11];
	/**
	 * There are eleven fixed slots, and the list index is used directly as the slot and the
	 * view-id suffix, so the list must hold at most eleven entries.
	 */
	private Button[] cardButtons=new Button[11];
	private TextView moneyText = null;
	
	private void setCardButton(Button button,  String text) {
		
		// Makes the button visible; slots with no matching list entry keep whatever visibility the
		// layout gives them.
		button.setText(text+">>");
		button.setVisibility(View.VISIBLE);	
		
	}

	public static SelectGameCardPage getInstance(){
		if(instance == null){
			instance = new SelectGameCardPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		SdkApi.onEvent("PGC", null, false);
		
		moneyText = (TextView)this.rootView.findViewById(context.getResources().getIdentifier("pay_money", "id", context.getPackageName()));
		PayUtils.setTextReplace(moneyText, PayManager.getInstance().getPayInfo().totalFee, null);
			
		// 由cardList决定显示哪些按钮
		this.cardList = PayListManager.getInstance().getGameCardList();
		
		for(int i = 0; i < this.cardList.size(); i++) {
			
			// Button i is found by the id cc_game_card_i, so the third list entry fills
			// cc_game_card_2 and shows its label followed by ">>".
			cardButtons[i] = (Button)rootView.findViewById(context.getResources().getIdentifier("cc_game_card_"+i, "id", context.getPackageName()));
			setCardButton(cardButtons[i], this.cardList.get(i).label);
			cardButtons[i].setOnClickListener(new GameCardClickListener(this, cardList.get(i).paymentType));
			
		}
		
	}

	@Override
	protected void onClose() {
		if (CCActivity.getCurrent() != null) {
			CCActivity.getCurrent().finish();
		}
		
		PayResultDispatcher.payCallbackCancel();
	}
	
}
