/*
 * Singleton page for registering with a username and password. init binds the form views and click
 * listeners. onClick dispatches on the clicked widget's resource name to toggle password
 * visibility or the agreement box, open the agreement, switch to a login page or the one-click
 * page, or submit. submitRegister checks in a fixed order: agreement, empty fields, username, then
 * password length and characters. Only when all pass does it show loading and call
 * RegistApi.RegistUnPwd with UnPwdRegisterCallback.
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
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.phone.PhoneInfo;

/**
 * 页面 <快速注册>
 */
public class RegisterPage extends BasePage {
    private static RegisterPage instance;

    public static RegisterPage getInstance() {
        if (instance == null) {
            instance = new RegisterPage();
        }
        return instance;
    }

    @Override
    public void init() {
        super.init();
        
        // The display event is logged on every init, each time the page is built.
        SdkApi.onEvent("URDIS", null, false);
        
        usernameField = (EditText)rootView.findViewById(context.getResources().getIdentifier("et_un", "id", context.getPackageName()));
        passwordField = (EditText)rootView.findViewById(context.getResources().getIdentifier("ed_pwd", "id", context.getPackageName()));
        showPwdCheckBox = (CheckBox)rootView.findViewById(context.getResources().getIdentifier("cb_show_pwd", "id", context.getPackageName()));
        showPwdView = (TextView)rootView.findViewById(context.getResources().getIdentifier("tv_show_pwd", "id", context.getPackageName()));
        registButton = (Button)rootView.findViewById(context.getResources().getIdentifier("bt_regist", "id", context.getPackageName()));
        eulaCheckBox = (CheckBox)rootView.findViewById(context.getResources().getIdentifier("cb_eula", "id", context.getPackageName()));
        loginView = (TextView)rootView.findViewById(context.getResources().getIdentifier("tv_login", "id", context.getPackageName()));

        widgets.add(usernameField);
        widgets.add(passwordField);
        widgets.add(showPwdCheckBox);
        widgets.add(showPwdView);
        widgets.add(registButton);
        widgets.add(eulaCheckBox);
        widgets.add(loginView);
        
        setButtonListener("et_phone");
        setButtonListener("ed_pwd");
        setButtonListener("cb_show_pwd");
        setButtonListener("tv_show_pwd");
        setButtonListener("bt_regist");
        setButtonListener("cb_eula");
        setButtonListener("tv_eula");
        setButtonListener("bt_eula");
        setButtonListener("tv_login");
        setButtonListener("tv_regist_akey");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        String widgetName = SdkUtils.getWidgetName(context, view.getId());

        if (widgetName.equals("cb_show_pwd") || widgetName.equals("tv_show_pwd")) {
            SdkUtils.onClickShowPwd(view, showPwdCheckBox, showPwdView, passwordField);
        }
        
        else if(widgetName.equals("tv_eula"))
        {
        	eulaCheckBox.setChecked(!eulaCheckBox.isChecked());
        }
        else if(widgetName.equals("bt_eula"))
        {
        	CCActivity.to("cc_page_registration_agreement", null);
        }
        
        else if(widgetName.equals("tv_login"))
        {
        	SdkApi.onEvent("URBAL", null, false);
        	// With a usable SIM and SMS sending allowed, the one-click login page opens; otherwise
        	// the captcha page opens with process_type 2.
        	if(PhoneInfo.isSimAvailable(context) && SdkUtils.getSendSms(context))
        	{
        		CCActivity.to("cc_page_user_login_akey", null);
        	}
        	else
        	{
            	Bundle bundle = new Bundle();
            	bundle.putInt("process_type", 2);
                CCActivity.to("cc_page_regist_captcha", bundle);
        	}
        }
        else if(widgetName.equals("tv_regist_akey"))
        {
            // The one-click registration page gets process_type 1, where the captcha branch above
            // passes 2.
            Bundle bundle = new Bundle();
            bundle.putInt("process_type", 1);
            CCActivity.to("cc_page_regist_akey", bundle);
        }
        else if(widgetName.equals("bt_regist"))
        {
        	SdkApi.onEvent("URBAR", null, false);
        	submitRegister();
        }

    }

    // 提交注册
    private void submitRegister() {
        // Both inputs are trimmed first, so spaces alone count as empty and surrounding spaces
        // never reach the checks or the server.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        // Checks run in this order and stop at the first failure, so one tap shows at most one
        // error code.
        if(!eulaCheckBox.isChecked()) {
            showErrorInfo(1000);
            // The box is ticked for the user after the error, so a second tap goes on to the field
            // checks.
            eulaCheckBox.setChecked(true);
        } else if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showErrorInfo(1004);
        } else {
            // Example: "abc" fails with 1006 on length, while "abcd" passes only if
            // CheckUserNameChar returns 0.
            if (username.length() < 4 || SdkUtils.CheckUserNameChar(username) != 0) {
                showErrorInfo(1006);
                return;
            }
            // Example: "12345" gives 1008, while "123456" reaches the character check, whose
            // nonzero result gives 1009.
            if (password.length() < 6) {
                showErrorInfo(1008);
                return;
            }
            if (SdkUtils.CheckPassWordChar(password) != 0) {
                showErrorInfo(1009);
                return;
            }
            // Loading shows only after every check has passed, just before the request.
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_1"));
            RegistApi.RegistUnPwd(username, password, SdkContext.getInstance().getAppId(), new UnPwdRegisterCallback(RegisterPage.this));
        }
    }

    private EditText usernameField;
    private EditText passwordField;
    private CheckBox showPwdCheckBox;
    private TextView showPwdView;
    private Button registButton;
    private CheckBox eulaCheckBox;
	private TextView loginView;
}
