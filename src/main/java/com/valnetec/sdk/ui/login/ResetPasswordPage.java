/*
 * Reset-password entry page, shared through a lazily created singleton. init looks up the phone
 * field and agreement checkbox and registers click targets. A tap on bt_get_captcha validates the
 * phone number, shows a loading dialog and asks CaptchaApi for a code; CaptchaCallback then
 * dismisses the dialog and moves on. tv_click_here opens the URI held in the cc_set_new_password_7
 * string.
 */
package com.valnetec.sdk.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.CaptchaApi;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordPage extends BasePage {
	private static ResetPasswordPage instance = null;

	public static ResetPasswordPage getInstance() {
		if (instance == null) {
			instance = new ResetPasswordPage();
		}
		return instance;
	}

	private EditText phoneInput;
	private CheckBox eulaCheckBox;

	private void sendCaptcha() {
		// 读取输入的手机号码
		String phone = phoneInput.getText().toString();

		// 判断手机号码格式是否正确
		int errorCode = SdkUtils.CheckPhone(phone);
		// A non-zero code from CheckPhone is shown and no request is sent, so the loading dialog
		// only opens for a number that passed the check.
		if (errorCode != 0) {
			showErrorInfo(errorCode);
			return;
		}

		LoadingDialog.loading(SdkUtils
				.getResString(context, "cc_loading_1"));

		// 向服务器请求验证码
		CaptchaApi.ProauthpCode(phone, SdkContext.getInstance().getAppId(),
				new CaptchaCallback(this, phone));
	}

	@Override
	public void init() {
		super.init();

		SdkApi.onEvent("RPDIS", null, false);

		// 获得勾选协议，输入手机号码
		eulaCheckBox = (CheckBox) rootView.findViewById(context.getResources()
				.getIdentifier("cb_accept_eula", "id", context.getPackageName()));
		phoneInput = (EditText) rootView.findViewById(context.getResources()
				.getIdentifier("et_phone", "id", context.getPackageName()));

		// 添加到集合中
		widgets.add(eulaCheckBox);
		widgets.add(phoneInput);

		// 注册组件点击事件
		setButtonListener("et_phone");
		setButtonListener("bt_get_captcha");
		setButtonListener("bt_eula");
		setButtonListener("tv_click_here");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		// super.onClick has already hidden any error and handled back and close before these names
		// are checked.
		String idString = SdkUtils.getWidgetName(context, view.getId());

		if (idString.equals("bt_get_captcha")) {

			Map<String, String> data = new HashMap<String, String>();
			data.put("from", "ResetPassword");
			SdkApi.onEvent("GVCBA", data, false);

			sendCaptcha();

		} else if (idString.equals("tv_click_here")) {
			SdkApi.onEvent("RPBACH", null, false);

			// An ACTION_VIEW intent for the URI stored in the resource string, started from the
			// current SDK activity.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(SdkUtils.getResString(context,
							"cc_set_new_password_7")));

			CCActivity.getCurrent().startActivity(intent);

		}
	}

}
