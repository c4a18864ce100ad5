/*
 * Card number and password entry page, used for both phone top-up cards and game cards. init reads
 * the current order from PayManager, sets the event names, wires the submit and focus listeners,
 * and picks the PaymentMethod to charge. SubmitClickListener and the focus listeners read the
 * package-level fields numEdit, pwdEdit, card, payInfo and eventPrefix, so init must run before
 * any of them fires. getInstance hands out one shared instance.
 */
package com.valnetec.sdk.pay.ui.page;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.model.PayChannel;
import com.valnetec.sdk.pay.model.PayOrder;
import com.valnetec.sdk.pay.model.PaymentMethod;
import com.valnetec.sdk.pay.paymanager.PayListManager;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

import java.util.ArrayList;

/**
 * 卡牌输入页面
 */
public class CardInputPage extends BasePage {
	
	public CardInputPage() {
		super();
	}
	
	/**
	 * Created lazily on the first call and then reused, so field values stay from the last init
	 * until init runs again.
	 */
	public static CardInputPage getInstance() {
		if (null == instance) {
			instance = new CardInputPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		//读取是哪一张卡
		payInfo = PayManager.getInstance().getPayInfo();
		cardType = payInfo.type;
		// Example: type "qq_card" gives eventPage "PGC" and eventPrefix "PGC_qq_card_", so
		// focusing the number field logs "PGC_qq_card_NF". "smscard" uses "PMC" for both and logs
		// the page event right away.
		if (payInfo.type.equals("smscard")) {
			//短信卡
			eventPage = "PMC";
			eventPrefix = eventPage;
			SdkApi.onEvent(eventPage, null, false);
		}
		else {
			//游戏卡
			eventPrefix = "PGC_" + payInfo.type + "_";
			eventPage = "PGC";
		}
		Logger.d("CCPageInputNumPwtype = " + cardType);
		
		//获得卡牌的相关信息
		numEdit = (EditText) rootView.findViewById(context.getResources().getIdentifier("cc_input_edit_num", "id", context.getPackageName()));
		pwdEdit = (EditText) rootView.findViewById(context.getResources().getIdentifier("cc_input_edit_pwd", "id", context.getPackageName()));
		
		submitButton = (Button) rootView.findViewById(context.getResources().getIdentifier("cc_card_submit", "id", context.getPackageName()));
		cardText = (TextView) rootView.findViewById(context.getResources().getIdentifier("cc_pay_card_text", "id", context.getPackageName()));
		
		// {0} in the card text becomes the order's card amount and {1} becomes its total fee.
		PayUtils.setTextReplace(cardText, PayManager.getInstance().getPayInfo().cardAmount, PayManager.getInstance().getPayInfo().totalFee);
		
		//设置提交按钮监听
		submitButton.setOnClickListener(new SubmitClickListener(this));
		//设置输入框监听
		numEdit.setOnFocusChangeListener(new NumFocusListener(this));
		pwdEdit.setOnFocusChangeListener(new PwdFocusListener(this));
		
		//加载card
		if (cardType.equals("smscard")) {
			// Phone cards get a PaymentMethod built here; game cards are looked up in
			// PayListManager's list, and card stays null when the type is not found.
			card = new PaymentMethod("smscard", "话费卡", PayChannel.COCO_SMS_CARD);
			//设置为数字键盘
			numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else {
			//卡号为文本键盘，密码为数字键盘
			numEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			//获取卡牌列表信息
			card = findGameCard(cardType);
		}
	}

	@Override
	protected void onBack() {
		super.onBack();
		// Example: a phone card page logs "PMCR" and a game card page logs "PGCR".
		SdkApi.onEvent(eventPage + "R", null, false);
	}
	
	@Override
	protected void onClose() {
		SdkApi.onEvent(eventPage + "CL", null, false);
		// The activity is finished first, then a cancel is reported, so the user callback receives
		// cc_code "-1".
		if (null != CCActivity.getCurrent()) {
			CCActivity.getCurrent().finish();
		}
		PayResultDispatcher.payCallbackCancel();
	}
	
	/**
	 * 获取游戏点卡的信息
	 * @param type
	 * @return
	 */
	private PaymentMethod findGameCard(String type){
    	// Linear search that returns the first entry whose paymentType exactly equals type, or
    	// null.
    	ArrayList<PaymentMethod> gameCards = PayListManager.getInstance().getGameCardList();
    	
		for (int i = 0; i < gameCards.size(); i++) {
			PaymentMethod gameCard = gameCards.get(i);
			if (gameCard.paymentType.equals(type)) {
				return gameCard;
			}
		}
		return null;
	}
	
	private TextView cardText;
	
	PaymentMethod card;
	
	private Button submitButton;
	
	private static CardInputPage instance;
	
	private final String logTag = "CCPageInputNumPw  "; 
	
	/**
	 * The focus listeners read this to build their event names; it stays empty until init runs.
	 */
	String eventPrefix = "";
	
	EditText numEdit;
	EditText pwdEdit;
	
	private String eventPage = "";
	
	private String cardType = "";
	
	PayOrder payInfo;

}
