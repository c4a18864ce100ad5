/*
 * Singleton first login page that offers one-click login, guest login, account login and the user
 * agreement. Clicks are routed by widget name. One-click login calls RegistApi.ObtainMid when a
 * SIM is present and SMS sending is allowed, and otherwise opens the captcha registration page.
 * Guest login goes through CaptchaApi with TouristAccountCallback. onLoginSuccess,
 * onMidLoginSuccess and onOneClickFailed finish each flow: on success they save and cache the
 * user, log the event and report code "0" through CallbackDispatcher, and onOneClickFailed falls
 * back to the account login page. When the page is opened with a cached login and the right
 * conditions hold, init starts a cancellable 3-second auto-login that ends in requestMid.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.channel.ChannelInfo;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.cache.PayCacheStore;
import com.valnetec.sdkmodel.phone.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends BasePage {

    private CheckBox acceptCheckBox;
    private Button registButton;
    private RelativeLayout guestLayout;
    private TextView prompt1View;
    private TextView prompt2View;
    String mid = null;
    Handler handler = new Handler();
    /**
     * Used only to post autoLoginRunnable after the auto-login delay in init.
     */
    private Handler delayHandler = new Handler();
    /**
     * Set from the "cache" flag in setParam, and auto-login in init runs only when it is true. The
     * page is a shared instance, so the value stays until the next setParam call.
     */
    private boolean cacheLogin = false;
    /**
     * Runs after the 3-second auto-login delay and calls requestMid unless loginHandled was set by
     * a cancel.
     */
    final Runnable autoLoginRunnable = new AutoLoginTimeoutTask(this);
    /**
     * Reset to 0 each time requestMid starts a new one-click attempt.
     */
    int retryCount = 0;
    /**
     * Set by AutoLoginCancelCallback when the user dismisses automatic login. AutoLoginTimeoutTask
     * reads it and then resets it.
     */
    boolean loginHandled = false;
    final Runnable retryTask = new AKeyLoginRunnable(this);

    private static LoginPage instance;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private LoginPage() {
    }

    /**
     * Uses the same agreement check as requestMid. Once it passes, a tourist account request is
     * sent with the app id, and TouristAccountCallback also keeps that id.
     */
    private void guestLogin() {
        if (!acceptCheckBox.isChecked()) {
            showErrorInfo(1000);
            acceptCheckBox.setChecked(true);
        } else {
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_3"));
            String appId = SdkContext.getInstance().getAppId();
            CaptchaApi.TouristCkid(appId, new TouristAccountCallback(this, appId));
        }
    }

    /**
     * Finishes a login from a successful reply rep. rep must contain a "data" object, because
     * optString is called on it directly.
     */
    final void onLoginSuccess(String rep) {
        JSONObject data = SdkUtils.parseModelReturn(rep).optJSONObject("data");
        LoadingDialog.loadingDismiss();
        // The user is saved before it is read back, so loginUser reflects this reply.
        SdkContext.getInstance().saveLoginedUser(rep);
        LoginUser loginUser = SdkContext.getInstance().getLoginedUser();
        SdkApi.setUid(loginUser.getUid());
        String result = data.optString("ltp");
        Map<String, String> params = new HashMap();
        params.put("from", "CocoLogin");
        params.put("ltp", result);
        SdkApi.onEvent("OKLOGIN_S", params, false);
        this.cacheLoginUser(rep);
        // The greeting uses the username, or the phone number when the username is empty.
        String name;
        if (TextUtils.isEmpty(loginUser.getUn())) {
            name = loginUser.getPh();
        } else {
            name = loginUser.getUn();
        }

        CallbackDispatcher.sdkCallBack("0", loginUser);
        LoadingDialog.success(SdkUtils.getResString(context, "cc_loading_2") + name, SdkUtils.getResString(context, "cc_loading_11"));
    }

    /**
     * Starts one-click login and is also reached from AutoLoginTimeoutTask. An unticked agreement
     * box shows error 1000 and ticks the box, so a repeated tap goes on. Otherwise a loading
     * dialog opens, retryCount restarts at 0 and ObtainMid is called with AKeyMidCallback.
     */
    final void requestMid() {
        if (!acceptCheckBox.isChecked()) {
            showErrorInfo(1000);
            acceptCheckBox.setChecked(true);
        } else {
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_3"));
            retryCount = 0;
            String appId = SdkContext.getInstance().getAppId();
            RegistApi.ObtainMid(appId, new AKeyMidCallback(this));
        }
    }

    /**
     * Finishes one-click login. Unlike onLoginSuccess, it logs a fixed ltp of "5". When
     * isLoginNeedBindPhone returns true, it opens the guest bind page instead of reporting success
     * here.
     */
    final void onMidLoginSuccess(String rep) {
        JSONObject data = SdkUtils.parseModelReturn(rep).optJSONObject("data");
        LoadingDialog.loadingDismiss();
        SdkContext.getInstance().saveLoginedUser(rep);
        LoginUser loginUser = SdkContext.getInstance().getLoginedUser();
        SdkApi.setUid(loginUser.getUid());
        Map<String, String> params = new HashMap();
        params.put("from", "CMDUNL_S");
        params.put("ltp", "5");
        SdkApi.onEvent("OKLOGIN_S", params, false);
        this.cacheLoginUser(rep);
        if (SdkUtils.isLoginNeedBindPhone(context, loginUser)) {
            CCActivity.to("cc_page_guest_bind", null);
        } else {
            String name;
            if (TextUtils.isEmpty(loginUser.getUn())) {
                name = loginUser.getPh();
            } else {
                name = loginUser.getUn();
            }

            CallbackDispatcher.sdkCallBack("0", loginUser);
            LoadingDialog.success(SdkUtils.getResString(context, "cc_loading_2") + name, SdkUtils.getResString(context, "cc_loading_11"));
        }
    }

    /**
     * Logs the failure with res "-2", closes the loading dialog and falls back to the account
     * login page.
     */
    final void onOneClickFailed() {
        Map<String, String> params = new HashMap();
        params.put("from", "OneClickLogin");
        params.put("res", "-2");
        SdkApi.onEvent("CMDRA_F", params, false);
        LoadingDialog.loadingDismiss();
        CCActivity.to("cc_page_user_login", null);
    }

    /**
     * Caches the "data" object always, and caches it as a named user only when it has a "un" or
     * "ph".
     */
    private void cacheLoginUser(String rep) {
        // If rep is not valid JSON, the exception is swallowed and nothing is cached. For example,
        // data {"un":"","ph":""} is stored by saveCacheUserOne only.
        try {
            JSONObject json = new JSONObject(rep);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }

            PayCacheStore.getInstance(this.context).saveCacheUserOne(data);
            if (TextUtils.isEmpty(data.optString("un")) && TextUtils.isEmpty(data.optString("ph"))) {
                return;
            }

            PayCacheStore.getInstance(this.context).saveCacheUser(data);
        } catch (JSONException ignored) {
        }

    }

    public static LoginPage getInstance() {
        if (null == instance) {
            instance = new LoginPage();
        }

        return instance;
    }

    public void init() {
        super.init();
        SdkApi.onEvent("OKLDIS", null, false);
        this.acceptCheckBox = (CheckBox) this.rootView.findViewById(this.context.getResources().getIdentifier("cb_accept_eula", "id", this.context.getPackageName()));
        this.registButton = (Button) this.rootView.findViewById(this.context.getResources().getIdentifier("regist_loginbutn", "id", this.context.getPackageName()));
        this.guestLayout = (RelativeLayout) this.rootView.findViewById(this.context.getResources().getIdentifier("guest_loginbutn", "id", this.context.getPackageName()));
        this.prompt1View = (TextView) this.rootView.findViewById(this.context.getResources().getIdentifier("e_Prompt_1", "id", this.context.getPackageName()));
        this.prompt2View = (TextView) this.rootView.findViewById(this.context.getResources().getIdentifier("e_Prompt_2", "id", this.context.getPackageName()));
        this.widgets.add(this.acceptCheckBox);
        this.widgets.add(this.registButton);
        this.widgets.add(this.guestLayout);
        this.widgets.add(this.prompt1View);
        this.widgets.add(this.prompt2View);
        this.registButton.setOnClickListener(new NoOpClickListener(this));

        this.setButtonListener("regist_loginbutn");
        this.setButtonListener("guest_loginbutn");
        this.setButtonListener("cb_accept_eula");
        this.setButtonListener("tv_accept_eula");
        this.setButtonListener("bt_eula");
        this.setButtonListener("user_login_regist");
        this.setButtonListener("e_Prompt_2");
        boolean cocosPlay = SdkUtils.getCocosPlay();
        String autoLogin = ChannelInfo.getAutomaticTag();
        // Auto-login needs all three conditions: cacheLogin is true, cocos play is on and the
        // channel's automatic tag is exactly "YES".
        if (this.cacheLogin && cocosPlay && "YES".equals(autoLogin)) {
            // The dialog's cancel action is AutoLoginCancelCallback, which sets loginHandled so
            // the delayed task below skips requestMid.
            LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_2"),
                    SdkUtils.getResString(context, "cc_loading_3"),
                    SdkUtils.getResString(context, "cc_loading_5"),
                    new AutoLoginCancelCallback(this));
            // After 3000 ms, autoLoginRunnable runs. If the user has not cancelled by then, it
            // closes the dialog and calls requestMid.
            this.delayHandler.postDelayed(this.autoLoginRunnable, 3000L);
        }

    }

    public void onClick(View view) {
        // The base onClick runs before the widget-specific action.
        super.onClick(view);
        String widgetName = SdkUtils.getWidgetName(this.context, view.getId());
        if (widgetName.equals("regist_loginbutn")) {
            SdkApi.onEvent("OKLBC", null, false);
            // One-click login needs both a usable SIM and SMS sending allowed. Otherwise the
            // captcha registration page opens with process_type 2.
            if (PhoneInfo.isSimAvailable(context) && SdkUtils.getSendSms(context)) {
                requestMid();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("process_type", 2);
                CCActivity.to("cc_page_regist_captcha", bundle);
            }
        } else if (widgetName.equals("guest_loginbutn")) {
            this.guestLogin();
        } else if (widgetName.equals("tv_accept_eula")) {
            this.acceptCheckBox.setChecked(!this.acceptCheckBox.isChecked());
        } else if (widgetName.equals("user_login_regist")) {
            SdkApi.onEvent("UAPLBAR", null, false);
            CCActivity.to("cc_page_user_login", null);
        } else if (widgetName.equals("bt_eula")) {
            CCActivity.to("cc_page_registration_agreement", null);
        } else if (widgetName.equals("e_Prompt_2")) {
            SdkApi.onEvent("OKBAL", null, false);
            // The second prompt returns to the previous page.
            CCActivity.back();
        }

    }

    protected void setParam(Bundle bundle) {
        super.setParam(bundle);
        // A missing "cache" key means false, which turns off auto-login in init.
        this.cacheLogin = bundle.getBoolean("cache", false);
    }
}
