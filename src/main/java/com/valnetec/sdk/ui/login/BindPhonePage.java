/*
 * Singleton page that asks a guest user to bind a phone number. init looks up the widgets by
 * resource name and sends their clicks to onClick, which first hides any error text and then acts
 * on the tapped widget's name. Confirm checks the agreement box and the number, requests a code
 * and hands the reply to BindPhoneSendCallback. Skip or close finishes login with the current user
 * and no bound phone.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.CaptchaApi;

import java.util.HashMap;
import java.util.Map;

public class BindPhonePage extends BasePage {
	
	private View titleView;
	private EditText phoneEdit;
	private Button skipButton;
	private Button confirmButton;
	private CheckBox acceptCheckBox;
	
	private static BindPhonePage instance;
	
	/**
	 * The page is created on first use and the same instance is returned on every later call.
	 */
	public static BindPhonePage getInstance() {
		if(null == instance) {
			instance = new BindPhonePage();
		}
		
		return instance;
	}

	@Override
	public void init() {
		super.init();
		// Widget ids are resolved by name at runtime, so the layout must define each of these
		// names.
		acceptCheckBox = (CheckBox) rootView.findViewById(context.getResources().getIdentifier("cb_accept_eula", "id", context.getPackageName()));
		phoneEdit = (EditText) rootView.findViewById(context.getResources().getIdentifier("et_phone", "id", context.getPackageName()));
		skipButton = (Button) rootView.findViewById(context.getResources().getIdentifier("ed_skip", "id", context.getPackageName()));
		confirmButton = (Button) rootView.findViewById(context.getResources().getIdentifier("ed_confirm", "id", context.getPackageName()));
		
		widgets.add(acceptCheckBox);
		widgets.add(phoneEdit);
		widgets.add(skipButton);
		widgets.add(confirmButton);
		
		setButtonListener("et_phone");
		setButtonListener("ed_skip");
		setButtonListener("ed_confirm");
		
		setButtonListener("cb_accept_eula");
        setButtonListener("tv_accept_eula");
        setButtonListener("bt_eula");
        
        titleView = rootView.findViewById(context.getResources().getIdentifier("title", "id", context.getPackageName()));
        // The back button in the title bar is hidden, so the title offers no way back from this
        // page.
        titleView.findViewById(context.getResources().getIdentifier("btn_back", "id", context.getPackageName())).setVisibility(View.INVISIBLE);
        SdkApi.onEvent("BINDPH", null, false);
	}
	
	@Override
	public void onClick(View view) {
		// Any pending auto-hide task is removed, so it does not run after the error text has
		// already been hidden below.
		if(null != autoHideHandler && null != hideErrorTask) {
			autoHideHandler.removeCallbacks(hideErrorTask);
		}
		
		if (null != errorText) {
			Logger.d("onClick hideErrorInfo");
			errorText.setVisibility(View.INVISIBLE);
		}
		if (null != errorPageText) {
			Logger.d("onClick hideErrorInfo");
			errorPageText.setVisibility(View.INVISIBLE);
		}
		
		String widgetName = SdkUtils.getWidgetName(context, view.getId());
		
		if(widgetName.equals("btn_back")) {
			onBack();
			
		} else if(widgetName.equals("ed_confirm")) {
			Map<String,String> params = new HashMap<String,String>();
			params.put("from", "GuestBindPhone");
			SdkApi.onEvent("GVCBA", params, false);
			submitPhone();
			
		} else if(widgetName.equals("ed_skip") || widgetName.equals("btn_close")) {
			// Skipping still completes login. The current user is reported with code "0" and
			// greeted by username, or by phone number when the username is empty.
			LoginUser loginUser = SdkContext.getInstance().getLoginedUser();
			String name;
			if(TextUtils.isEmpty(loginUser.getUn())) {
				name = loginUser.getPh();
			} else {
				name = loginUser.getUn();
			}
			CallbackDispatcher.sdkCallBack("0", loginUser);
			LoadingDialog.success(
					SdkUtils.getResString(context, "cc_loading_2") + name,
					 SdkUtils.getResString(context, "cc_loading_11"));
			
		} else if(widgetName.equals("tv_accept_eula")) {
            acceptCheckBox.setChecked(!acceptCheckBox.isChecked());
        }  else if ("bt_eula".equalsIgnoreCase(widgetName)) { //查看用户协议
            CCActivity.to("cc_page_registration_agreement", null);
        }
	}
	
	private void submitPhone() {
		// If the terms are not accepted, error 1000 is shown and the box is ticked for the user,
		// so the next tap on confirm passes this check.
		if (!acceptCheckBox.isChecked()) {
			showErrorInfo(1000);
			acceptCheckBox.setChecked(true);
			return;
		}
		
		String phone = phoneEdit.getText().toString();
		// CheckPhone returns 0 for an acceptable number and otherwise an error code, which
		// showErrorInfo displays.
		int err = SdkUtils.CheckPhone(phone);
		if(0 != err) {
			showErrorInfo(err);
			return;
		}
		
		LoadingDialog.loading(SdkUtils.getResString(context,"cc_loading_1"));
		// The callback keeps the number from this moment so that, on success, it can pass it on to
		// the verification page.
		CaptchaApi.ProauthrCode(phone, SdkContext.getInstance().getAppId(), new BindPhoneSendCallback(this,phone));
	}
	
	@Override
	protected void setParam(Bundle bundle) {
		super.setParam(bundle);
	}
}
