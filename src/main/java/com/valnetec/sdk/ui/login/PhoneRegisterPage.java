/*
 * Singleton page where the user enters a phone number to request an SMS verification code. init
 * sets type from the page that opened it: 1 from one-click registration, 2 from user login, and
 * otherwise 0. In the type 0 case it may fill in the device's own number and request a code at
 * once. sendCaptcha checks the agreement box and the phone format. It then calls ProauthpCode with
 * PhoneVerifyCallback for type 2, or ProauthrCode with RegistCaptchaCallback otherwise.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.phone.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面 <手机号获取验证码>
 */
public class PhoneRegisterPage  extends BasePage
{
    private static PhoneRegisterPage instance;
    private View titleView;
    
    public static PhoneRegisterPage getInstance() {
        if (instance == null) {
            instance = new PhoneRegisterPage();
        }
        return instance;
    }
    
    @Override
    public void init()
    {
        super.init();
        eulaCheckBox = (CheckBox)rootView.findViewById(context.getResources().getIdentifier("cb_accept_eula", "id", context.getPackageName()));
        phoneField = (EditText)rootView.findViewById(context.getResources().getIdentifier("et_phone", "id", context.getPackageName()));
        
        widgets.add(eulaCheckBox);
        widgets.add(phoneField);

        setButtonListener("et_phone");
        setButtonListener("bt_get_captcha");
        setButtonListener("cb_accept_eula");
        setButtonListener("tv_accept_eula");
        setButtonListener("bt_eula");
        setButtonListener("tv_regist_account");
        // getFromName names the page that navigated here; the branches below set the flow type and
        // log the matching display event.
        if(getFromName().equals("cc_page_regist_akey"))
        {
        	type = 1;
        	SdkApi.onEvent("OFDIS",null,false);
        }
        else if(getFromName().equals("cc_page_user_login"))
        {
        	type = 2;
        	SdkApi.onEvent("PRDIS", null, false);
        }
        else
        {
        	SdkApi.onEvent("PRDIS", null, false);
        	titleView = rootView.findViewById(context.getResources().getIdentifier("title", "id", context.getPackageName()));
        	phone = PhoneInfo.getNativePhoneNumber(context);
            // A code is sent automatically only when a number could be read and the cache flag
            // from setParam is true; otherwise the field stays empty for manual entry.
            if("".equals(phone) || phone ==null || !cacheEnabled)
            {
            	return;
            }
        	phoneField.setText(phone);
            Map<String, String> values = new HashMap<String, String>();
            values.put("from", "PhoneVerifyRegist");
            SdkApi.onEvent("GVCBA", values, false);
        	sendCaptcha();
        }        
    }
    
    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        String widgetName = SdkUtils.getWidgetName(context, view.getId());
        if(widgetName.equals("bt_get_captcha"))
        {
        	// 发短信
            if(type == 1)
            {
            	 Map<String, String> values = new HashMap<String, String>();
                 values.put("from", "OneClickRegistFailed");
                 SdkApi.onEvent("GVCBA", values, false);
            }
            else if(type == 0)
            {
            	 Map<String, String> values = new HashMap<String, String>();
                 values.put("from", "PhoneVerifyRegist");
                 SdkApi.onEvent("GVCBA", values, false);
            } 
        	// Type 2 logs no GVCBA event here, while types 1 and 0 tag it with different from
        	// values; sendCaptcha runs for every type.
        	sendCaptcha();
        }
        else if(widgetName.equals("tv_accept_eula"))
        {
            // The label toggles the agreement box, so tapping the text works like tapping the box.
            eulaCheckBox.setChecked(!eulaCheckBox.isChecked());
        }
        else if("bt_eula".equalsIgnoreCase(widgetName)) {
            CCActivity.to("cc_page_registration_agreement", null);
        }
        else if(widgetName.equals("tv_regist_account"))
        {
        	SdkApi.onEvent("PRBAAR", null, false);
        	CCActivity.to("cc_page_user_login", null);
        }
    }
    
    /**
    * 发送验证码
    */
    private void sendCaptcha()
    {
    	// 检查协议复选框
        if(!eulaCheckBox.isChecked()) {
            // An unchecked agreement box shows error 1000 and ticks the box, so the next tap
            // passes this check; no code is requested this time.
            showErrorInfo(1000);
            eulaCheckBox.setChecked(true);
            return ;
        }      

        String phone = phoneField.getText().toString();
        // A nonzero result from CheckPhone is itself the error code shown.
        int error = SdkUtils.CheckPhone(phone);
        if(error != 0) {
            showErrorInfo(error);
        }
        else
        {
            //发送验证码
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_1"));
           // The loading dialog opened above is closed by whichever callback receives the reply.
           if(type==2)
           {
        	   CaptchaApi.ProauthpCode(phone, SdkContext.getInstance().getAppId(),"1", new PhoneVerifyCallback(PhoneRegisterPage.this, phone));
           }
           else
           {
        	   CaptchaApi.ProauthrCode(phone, SdkContext.getInstance().getAppId(), new RegistCaptchaCallback(PhoneRegisterPage.this, phone));
           }
       }
    }

    private EditText phoneField;
    private CheckBox eulaCheckBox;
    /**
     * Set from the cache param in setParam; the default false stops init from sending a code on
     * its own.
     */
    private boolean cacheEnabled = false;
    /**
     * 0 by default, 1 when opened from one-click registration and 2 from user login; the captcha
     * callbacks read it to choose event tags.
     */
    int type = 0;
    private String phone = "";

    public int getType() {
		return type;
	}
    
    @Override
    protected void setParam(Bundle param) 
    {
    	super.setParam(param);
    	cacheEnabled = param.getBoolean("cache", false);
    }
}
