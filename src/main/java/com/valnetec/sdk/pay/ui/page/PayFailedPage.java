/*
 * Failure page that shows the message passed in its parameters, a styled support line that opens
 * the dialer, and a close button. setParam stores the bundle's msg and init displays it, so
 * setParam must run before init; the shared instance keeps the last message until it is replaced.
 * The close button reports a failure with that message (cc_code "1"), while closing from the title
 * reports a cancel (cc_code "-1").
 */
package com.valnetec.sdk.pay.ui.page;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

/**
 * 支付失败页面
 */
public class PayFailedPage extends BasePage {
	
	private static PayFailedPage instance;
	
	private final String logTag = "CCPagePayFailed  "; 
	
	private TextView messageView = null;
	
	private String failMessage = "";
	
	private Button closeButton = null;
	
	@Override
	protected void setParam(Bundle params) {
		super.setParam(params);
		// Bundle.getString returns null when msg is absent, and that null is then what init shows.
		failMessage = params.getString("msg");
		Logger.d(logTag + failMessage);
	}
	
	public PayFailedPage() {
		super();
	}
	
	public static PayFailedPage getInstance() {
		if (null == instance) {
			instance = new PayFailedPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		if (getFromName().equals("no_from")) {
			pageTitle.setType("only_close");
		}
		SdkApi.onEvent("PF", null, false);
		TextView supportTv = (TextView) rootView.findViewById(context.getResources().getIdentifier("support_num_tv", "id", context.getPackageName()));
		SpannableStringBuilder style = new SpannableStringBuilder("有问题请联系客服400-123-4567");
		// Color and underline cover the characters from index 8 up to, but not including, 20.
		// SPAN_EXCLUSIVE_INCLUSIVE also styles any text inserted at the span's end.
		style.setSpan(new ForegroundColorSpan(0xff0f5cbd), 8, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new UnderlineSpan(), 8, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		supportTv.setText(style);
		
		//找到控件
		messageView = (TextView) rootView.findViewById(context.getResources().getIdentifier("cc_pay_fail_text", "id", context.getPackageName()));
		
		messageView.setText(failMessage);
		
		closeButton = (Button) rootView.findViewById(context.getResources().getIdentifier("close_payfailed", "id", context.getPackageName()));
		
		setButtonListener("close_payfailed");
		
		//设置电话呼叫监听
		supportTv.setOnClickListener(new DialClickListener(this));
	}
	
	@Override
	protected void onBack() {
		super.onBack();
		SdkApi.onEvent("PFR", null, false);
		// The current order id is reset to an empty string, so any later non-cancel result carries
		// an empty order_id unless the id is set again.
		PayManager.getInstance().getPayInfo().setOrderId("");
	}

	@Override
	public void onClick(View source) {
		super.onClick(source);
		String widgetName = SdkUtils.getWidgetName(context, source.getId());
		
		if (widgetName.equals("close_payfailed")) {
			// The event is logged only when there is a current activity to finish, but the failure
			// result is posted either way.
			if (null != CCActivity.getCurrent()) {
				SdkApi.onEvent("PFC", null, false);
				CCActivity.getCurrent().finish();
			}
			PayResultDispatcher.payCallbackFail(failMessage);
		}
	}

	@Override
	protected void onClose() {
		SdkApi.onEvent("PFC", null, false);
		if (null != CCActivity.getCurrent()) {
			CCActivity.getCurrent().finish();
		}
		PayResultDispatcher.payCallbackCancel();
	}

}
