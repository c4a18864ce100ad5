/*
 * Page for setting or changing a password. setParam must run before init: it takes the account
 * name (un, or ph when un is empty), uid, mid and the page type from the bundle. init records a
 * display event chosen by processType and the source page, and for page type 1 hides the warning
 * and relabels the submit button. A tap on bt_pwd checks the trimmed password; if it passes, the
 * password is sent with uid and mid to PasswordApi.ProPassword, and RegistLoginCallback receives
 * the reply.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.PasswordApi;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordPage extends BasePage {
	String account;
	int pageType;
	private String uid;
	private String mid;
	private static SetPasswordPage instance = null;

	public static SetPasswordPage getInstance() {
		if (instance == null) {
			instance = new SetPasswordPage();
		}
		return instance;
	}

	private void submitPassword(String pwd) {
		// Type 0 uses the cc_loading_8 text and every other type uses cc_loading_7; the request
		// itself is the same.
		if (pageType == 0) {
			LoadingDialog.loading(SdkUtils.getResString(context,
					"cc_loading_8"));
		} else {
			LoadingDialog.loading(SdkUtils.getResString(context,
					"cc_loading_7"));
		}
		
		PasswordApi.ProPassword(uid, mid, pwd, SdkContext.getInstance()
				.getAppId(), new RegistLoginCallback(this, pwd));
	}

	private TextView warningText;
	private TextView userNameText;
	private EditText pwdInput;
	private Button pwdButton;

	private CheckBox showPwdCheckBox;
	private TextView showPwdLabel;

	@Override
	public void init() {
		super.init();

		// 根据流程类型统计页面展示
		if (processType == 3) {
			SdkApi.onEvent("RPSNDIS", null, false);
		} else if (processType == 1) {
			// With processType 1, a source page other than these three records no display event.
			if (getFromName().equals("cc_page_regist_akey")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegist");
				SdkApi.onEvent("SPDIS", params, false);
			} else if (getFromName().equals("cc_page_regist_failure")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegistFailed");
				SdkApi.onEvent("SPDIS", params, false);
			} else if (getFromName().equals("cc_page_verify_phone")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("from", "OneClickRegistFailed");
				SdkApi.onEvent("SPDIS", params, false);
			}
		} else if (processType == 2) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("from", "PhoneVerifyRegist");
			SdkApi.onEvent("SPDIS", params, false);
		}

		this.warningText = (TextView) this.rootView.findViewById(context
				.getResources().getIdentifier("tv_warning", "id",
						context.getPackageName()));
		this.userNameText = (TextView) this.rootView.findViewById(context
				.getResources().getIdentifier("tv_un", "id",
						context.getPackageName()));
		this.pwdInput = (EditText) this.rootView
				.findViewById(context.getResources().getIdentifier("et_pwd",
						"id", context.getPackageName()));
		this.pwdButton = (Button) this.rootView.findViewById(context
				.getResources().getIdentifier("bt_pwd", "id",
						context.getPackageName()));

		this.showPwdCheckBox = (CheckBox) this.rootView.findViewById(context
				.getResources().getIdentifier("cb_show_pwd", "id",
						context.getPackageName()));
		this.showPwdLabel = (TextView) this.rootView.findViewById(context
				.getResources().getIdentifier("tv_show_pwd", "id",
						context.getPackageName()));

		// 添加到集合中
		widgets.add(warningText);
		widgets.add(userNameText);
		widgets.add(pwdInput);
		widgets.add(pwdButton);
		widgets.add(showPwdCheckBox);
		widgets.add(showPwdLabel);

		// 给组件添加事件
		setButtonListener("et_pwd");
		setButtonListener("bt_pwd");
		setButtonListener("cb_show_pwd");
		setButtonListener("tv_show_pwd");

		// account is the un value or, failing that, ph, as chosen in setParam.
		userNameText.setText(account);

		// Type 1 hides the warning and relabels the button with cc_set_new_password_6; other types
		// keep the layout's text.
		if (pageType == 1) {
			warningText.setVisibility(View.GONE);
			String changePwd = SdkUtils.getResString(context,  "cc_set_new_password_6");
			pwdButton.setText(changePwd);
		}

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		String idString = SdkUtils.getWidgetName(context, v.getId());

		// The checkbox and its label both toggle password visibility through the same helper.
		if (idString.equals("cb_show_pwd") || idString.equals("tv_show_pwd")) {
			SdkUtils.onClickShowPwd(v, this.showPwdCheckBox, this.showPwdLabel,
					this.pwdInput);
		} else if (idString.equals("bt_pwd")) {
			// The click event mirrors the display event in init: its name depends on processType
			// and, for type 1, on the source page.
			if (processType == 3) {
				SdkApi.onEvent("RPNBA", null, false);
			} else if (processType == 1) {
				if (getFromName().equals("cc_page_regist_akey")) {
					SdkApi.onEvent("OKSPBAEG", null, false);
				} else if (getFromName().equals("cc_page_regist_failure")) {
					SdkApi.onEvent("OFSPBAEG", null, false);
				} else if (getFromName().equals("cc_page_verify_phone")) {
					SdkApi.onEvent("OFSPBAEG", null, false);
				}
			} else if (processType == 2) {
				SdkApi.onEvent("PRSPBAEG", null, false);
			}

			// Trimmed first, so a password made only of spaces counts as empty.
			String pwd = this.pwdInput.getText().toString().trim();

			// Checks run in order and stop at the first failure: for example "abc12" is not empty
			// but has 5 characters, so 1008 is shown in the inline error view and
			// SdkUtils.CheckPassWordChar is not reached.
			if (TextUtils.isEmpty(pwd)) {
				showErrorInfo(1011);
			} else if (pwd.length() < 6) {
				showErrorInfo(1008);
			} else if (SdkUtils.CheckPassWordChar(pwd) != 0) {
				showErrorInfo(1009);
			} else {
				submitPassword(pwd);
			}
		}
	}

	@Override
	protected void setParam(Bundle params) {
		super.setParam(params);

		account = params.getString("un");

		if (TextUtils.isEmpty(account)) {
			account = params.getString("ph");
		}
		uid = params.getString("uid");
		mid = params.getString("mid");
		// Bundle.getInt gives 0 for a missing "type" key, so the page then behaves as type 0.
		pageType = params.getInt("type");
	}
}
