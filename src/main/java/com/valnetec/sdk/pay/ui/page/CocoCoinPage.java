/*
 * Coin balance payment page. init shows the user's coin balance and the order total; onClick
 * either pays the order with coins or moves to the payment method list. A coin payment is sent
 * through PayNetwork.payCoco, and CocoCoinPayCallback handles the reply. Closing the page reports
 * a cancel to the SDK user.
 */
package com.valnetec.sdk.pay.ui.page;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

/**
 * 游币支付页面
 */
public class CocoCoinPage extends BasePage {
	
	private final String logTag ="CCPageCoco  "; 
	
	private TextView balanceView = null;
	private TextView moneyView = null;
	
	private Button payButton = null;
	private Button otherButton = null;
	
	private static CocoCoinPage instance;

	public CocoCoinPage() {
		super();
	}
	
	/**
	 * Created lazily once and reused, so init is what refreshes the shown amounts.
	 */
	public static CocoCoinPage getInstance() {
		if(null == instance) {
			instance = new CocoCoinPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		SdkApi.onEvent("PYXCC", null, false);
		//找到控件
		balanceView = (TextView) rootView.findViewById(context.getResources().getIdentifier("pay_coco_balance", "id", context.getPackageName()));
		moneyView = (TextView) rootView.findViewById(context.getResources().getIdentifier("pay_coco_money", "id", context.getPackageName()));

		payButton = (Button) rootView.findViewById(context.getResources().getIdentifier("pay_coco_btn", "id", context.getPackageName()));
		otherButton = (Button) rootView.findViewById(context.getResources().getIdentifier("pay_other_btn", "id", context.getPackageName()));
		
		// Listeners are registered by widget name, and onClick tells the buttons apart by
		// resolving the clicked view's id back to that same name.
		setButtonListener("pay_coco_btn");
		setButtonListener("pay_other_btn");
		
		//刷新金额
		PayUtils.setTextReplace(balanceView, PayManager.getInstance().getCocoCoins(), null);
		PayUtils.setTextReplace(moneyView, PayManager.getInstance().getPayInfo().totalFee, null);
	}
	


	@Override
	public void onClick(View source) {
		super.onClick(source);
		String widgetName = SdkUtils.getWidgetName(context, source.getId());
		 
		if (widgetName.equals("pay_coco_btn")) {
			SdkApi.onEvent("PYXCCC", null, false);
	    	Logger.d(logTag + "coco_coin pay start");
	    	// The type is set before sending because payCallbackSucc later reads it for the pay
	    	// cache, the cc_info type and the server success check; type2name maps coco_coin to an
	    	// empty name.
	    	PayManager.getInstance().getPayInfo().setType("coco_coin");//游币支付 coco_coin
			PayNetwork.payCoco(PayManager.getInstance().getPayInfo().totalFee, 
					PayManager.getInstance().getPayInfo().expandInfo, new CocoCoinPayCallback(this));
		}
		else if (widgetName.equals("pay_other_btn")) {
			SdkApi.onEvent("PYXO", null, false);
			// Moves to the payment selection page without reporting any result to the user
			// callback.
			PayManager.getInstance().goSelectPayment();
		}
	}

	@Override
	protected void onClose() {
		SdkApi.onEvent("PYXC", null, false);
		// Closing from the title finishes the activity and then reports cc_code "-1".
		if (null != CCActivity.getCurrent()) {
			CCActivity.getCurrent().finish();
		}
		PayResultDispatcher.payCallbackCancel();
	}

}
