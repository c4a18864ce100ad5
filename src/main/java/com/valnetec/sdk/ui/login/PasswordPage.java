/*
 * Singleton page that shows an account's phone and initial password and lets the user keep or
 * replace that password. setParam must run before init, because init copies the phone and initial
 * password into the views and uses type to pick the title and the display event. On the enter
 * button, the typed password, or the initial one if the field is empty, is checked for length and
 * characters. If it equals the initial password, login is reported at once; otherwise
 * PasswordApi.ProlPassword is called and PasswordChangeCallback finishes the flow.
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
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.PasswordApi;

/**
 * 页面 <密码>
 * 
 * 
 */
public class PasswordPage extends BasePage {
	private static PasswordPage instance;
	private String phone;
	private String initPassword;
	/**
	 * 1 switches the page to the bind-success title and the BP event names; any other value,
	 * including the default 0, uses the RS names.
	 */
	int type = 0;
	
	public static PasswordPage getInstance() {
		if (instance == null) {
			instance = new PasswordPage();
		}
		return instance;
	}

	@Override
	public void init() {
		super.init();
		
		unView = (TextView)rootView.findViewById(context.getResources().getIdentifier("tv_un", "id", context.getPackageName()));
		pwdInitView = (TextView)rootView.findViewById(context.getResources().getIdentifier("tv_pwd_init", "id", context.getPackageName()));
		pwdField = (EditText)rootView.findViewById(context.getResources().getIdentifier("et_pwd", "id", context.getPackageName()));
		enterButton = (Button)rootView.findViewById(context.getResources().getIdentifier("bt_enter_game", "id", context.getPackageName()));
		showPwdCheckBox = (CheckBox)rootView.findViewById(context.getResources().getIdentifier("cb_show_pwd", "id", context.getPackageName()));
		showPwdView = (TextView)rootView.findViewById(context.getResources().getIdentifier("tv_show_pwd", "id", context.getPackageName()));

		widgets.add(unView);
		widgets.add(pwdInitView);
		widgets.add(pwdField);
		widgets.add(enterButton);
		widgets.add(showPwdCheckBox);
		widgets.add(showPwdView);

		setButtonListener("et_pwd");
		setButtonListener("bt_enter_game");
		setButtonListener("cb_show_pwd");
		setButtonListener("tv_show_pwd");
		// phone and initPassword come from setParam, so it must run before init for these views to
		// show values.
		unView.setText(phone);
		pwdInitView.setText(initPassword);
		if(type == 1)
		{
			String title= SdkUtils.getResString(context, "cc_user_bind_success");
			// tv_title is looked up inside the title view, not in the whole root view.
			View titleView = rootView.findViewById(context.getResources().getIdentifier("title", "id", context.getPackageName()));
			TextView show = (TextView)titleView.findViewById(context.getResources().getIdentifier("tv_title", "id", context.getPackageName()));
			show.setText(title);
			SdkApi.onEvent("GBPSDIS", null, false);
		}
		else
		{
			SdkApi.onEvent("RSDIS", null, false);
		}
	}
	
    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        // The widget's resource name, not its numeric id, decides which action runs.
        String widgetName = SdkUtils.getWidgetName(context, view.getId());

        if(widgetName.equals("cb_show_pwd") || widgetName.equals("tv_show_pwd"))
        {
        	SdkUtils.onClickShowPwd(view, showPwdCheckBox, showPwdView, pwdField);
        }
        else if(widgetName.equals("bt_enter_game"))
        {
        	if(type == 1)
        		SdkApi.onEvent("BPBAEG", null, false);
        	else
        		SdkApi.onEvent("RSBAEG", null, false);
        	
            String pwd = pwdField.getText().toString();
            // An untouched field means the user keeps the initial password, which then goes
            // through the same checks.
            if(pwd.equals(""))
            {
            	pwd = initPassword;
            } 
            String password = pwd.trim();
            // Trimmed length decides: "   " gives 0 and error 1011, "abc12" gives 5 and error
            // 1008, and six or more characters go on to the character check.
            if(password.length() == 0)
            {
                showErrorInfo(1011);
                return ;
            }
            
            if(password.length() < 6)
            {
                showErrorInfo(1008);
                return ;
            }

            int error = SdkUtils.CheckPassWordChar(password);
            if(error != 0) {
                showErrorInfo(1009);
                return ;
            }
            
            LoginUser user = SdkContext.getInstance().getLoginedUser();
            // Keeping the initial password needs no server call: the result is dispatched with
            // code 0 and the success dialog is shown at once.
            if(password.equals(initPassword))
            {
            	SdkApi.onEvent(type == 1 ? "BPEG_S" : "RSEG_S", null, false);
            	String un;
            	if(!TextUtils.isEmpty(user.getUn()))
            		un = user.getUn();
            	else
            		un = user.getPh();
            	CallbackDispatcher.sdkCallBack("0", user);
                LoadingDialog.success(SdkUtils.getResString(context, "cc_loading_2") + un,SdkUtils.getResString(context, "cc_loading_11") );
                return ;
            }
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_1"));

            // The old password sent is always initPassword, and the callback gets the same user
            // object so it can report it once the change succeeds.
            PasswordApi.ProlPassword(user.getUid(), user.getSid(), initPassword, password, SdkContext.getInstance().getAppId(), 
            		new PasswordChangeCallback(PasswordPage.this, user));
        }
    }
    
    private TextView unView;
    private TextView pwdInitView;
    private EditText pwdField;
    private CheckBox showPwdCheckBox;
    private TextView showPwdView;
    private Button enterButton;

    @Override
    protected void setParam(Bundle param) 
    {
    	super.setParam(param);
    	
    	// Missing keys leave phone and initPassword null and type 0.
    	phone = param.getString("ph");
    	initPassword = param.getString("pwd_init");
    	type = param.getInt("type", 0);
    }
}
