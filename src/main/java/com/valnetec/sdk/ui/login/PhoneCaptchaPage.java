/*
 * Drives the page where the user enters a code sent to a phone, for one of three flows picked by
 * type: 0, 2, or any other value. setParam supplies phone and type. init builds the views, adjusts
 * the button and title bar by type and starts a 60-second countdown. onClick sends the resend link
 * to requestCode and the submit button to submitCaptcha, and each of these picks an API call and
 * callback by type. The countdown uses a Timer running CountdownTask, while CountdownHandler
 * updates countdown and countdownView; resetCountdown stops the timer and, when asked, brings back
 * the resend link.
 */
package com.valnetec.sdk.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCaptchaPage extends BasePage {

    /**
     * One shared instance from getInstance; fields such as phone, type and the timer carry over
     * between visits.
     */
    private static PhoneCaptchaPage instance;

    private EditText captchaInput;
    private Button registButton;
    private TextView resendView;
    /**
     * Package-private, like countdown, so that CountdownHandler can redraw the remaining seconds.
     */
    TextView countdownView;
    private LinearLayout countdownLayout;

    /**
     * Seconds left before the resend link returns. startCountdown and resetCountdown(true) set it
     * to 60, and each message 0 lowers it by one.
     */
    int countdown = 60;
    String phone;
    /**
     * Chooses the flow: 0 and 2 get their own requests and button text, and every other value
     * takes the last branch of each choice.
     */
    private int type;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * A Handler built without a Looper is bound to the thread that constructs the page, so its
     * messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new CountdownHandler(this);

    /**
     * Asks for a new code for phone. Type 0 and the default branch both use ProauthpCode, the
     * latter with an extra "1" argument and a different callback; type 2 uses ProauthrCode.
     */
    private void requestCode() {
        if (type == 0) {
            CaptchaApi.ProauthpCode(phone, SdkContext.getInstance()
                    .getAppId(), new ResetPasswordCallback(this));
        } else if (type == 2) {
            CaptchaApi.ProauthrCode(phone, SdkContext.getInstance()
                    .getAppId(), new BindPhoneCallback(this));
        } else {
            CaptchaApi.ProauthpCode(phone, SdkContext.getInstance()
                    .getAppId(), "1", new PhoneVerifyRegistCallback(this));
        }
    }

    /**
     * Completes a login from a successful reply. It stores the user, sets the SDK uid and reports
     * the event with the reply's ltp. It then caches the account and dispatches code "0", before
     * the success dialog shows the user name, or the phone when the name is empty.
     */
    void handleLoginResult(String result) {
        JSONObject object = SdkUtils.parseModelReturn(result).optJSONObject("data");

        LoadingDialog.loadingDismiss();

        SdkContext.getInstance().saveLoginedUser(result);
        LoginUser user = SdkContext.getInstance().getLoginedUser();

        SdkApi.setUid(user.getUid());

        String ltp = object.optString("ltp");
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "CocoLogin");
        map.put("ltp", ltp);
        SdkApi.onEvent("OKLOGIN_S", map, false);
        saveCacheUsers(result);

        String name = TextUtils.isEmpty(user.getUn()) ? user.getPh()
                : user.getUn();

        CallbackDispatcher.sdkCallBack("0", user);
        LoadingDialog.success(
                SdkUtils.getResString(context, "cc_loading_2") + name,
                SdkUtils.getResString(context, "cc_loading_11"));
    }

    /**
     * Stops the timer in every case. With callHandler true it also restores the count to 60, hides
     * the countdown and shows the resend link. Thanks to the null checks, repeated calls just skip
     * the cancels.
     */
    void resetCountdown(boolean callHandler) {
        if (callHandler) {
            countdown = 60;
            countdownView.setText(countdown + SdkUtils.getResString(context, "cc_verify_phone_4"));
            countdownLayout.setVisibility(View.INVISIBLE);
            resendView.setVisibility(View.VISIBLE);
        }

        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        // Both are cleared so that a later startCountdown creates fresh ones, because a cancelled
        // Timer cannot schedule again.
        timerTask = null;
        timer = null;
    }

    /**
     * Resets the count to 60, swaps the resend link for the countdown, and schedules CountdownTask
     * on a new Timer every 1000 ms, starting 1000 ms from now.
     */
    final void startCountdown() {
        countdown = 60;
        countdownView.setText(countdown + SdkUtils.getResString(context, "cc_verify_phone_4"));

        countdownLayout.setVisibility(View.VISIBLE);
        resendView.setVisibility(View.INVISIBLE);

        timer = new Timer();
        timerTask = new CountdownTask(this);
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Parses the raw reply rather than the parseModelReturn form, and stores its data object
     * through both cache methods. Bad JSON or a missing data object is skipped.
     */
    private void saveCacheUsers(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                PayCacheStore.getInstance(context).saveCacheUserOne(dataObj);
                PayCacheStore.getInstance(context).saveCacheUser(dataObj);
            }
        } catch (JSONException e) {
        }
    }

    private void submitCaptcha() {
        String captcha = captchaInput.getText().toString();

        // Only a minimum length is checked: "12345" is rejected with error 1001, while any text of
        // six or more characters is sent.
        if (captcha.length() < 6) {
            showErrorInfo(1001); // 验证码格式错误
            return;
        }

        LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_1"));
        // Each flow submits to its own endpoint. Type 0 validates the code, type 2 binds the phone
        // to the logged-in user's uid, and any other type logs in with the code.
        if (type == 0) {
            RegistApi.ValidationQuery(phone, captcha, SdkContext
                    .getInstance().getAppId(),
                    new VerifyPhoneCallback(this));
        } else if (type == 2) { // 绑定
            // The binding uses the uid of the logged-in user, so type 2 needs one.
            LoginUser user = SdkContext.getInstance().getLoginedUser();

            CaptchaApi.BindPhone(phone, user.getUid(), captcha, true, SdkContext
                            .getInstance().getAppId(),
                    new BindSuccessCallback(this));
        } else {
            CaptchaApi.LoginCode(phone, captcha, SdkContext
                            .getInstance().getAppId(),
                    new RegisterCallback(this));
        }
    }

    public static PhoneCaptchaPage getInstance() {
        if (instance == null) {
            instance = new PhoneCaptchaPage();
        }
        return instance;
    }

    @Override
    public void init() {
        super.init();
        // The page that opened this one decides which display event is reported; any other source
        // reports none.
        if (getFromName().equals("cc_page_reset_pwd")) {
            SdkApi.onEvent("RPVPDIS", null, false);
        } else if (getFromName().equals("cc_page_regist_failure")) {
            SdkApi.onEvent("OFVPDIS", null, false);
        } else if (getFromName().equals("cc_page_regist_captcha")) {
            SdkApi.onEvent("PRVPDIS", null, false);
        } else if (getFromName().equals("cc_page_guest_bind")) {
            SdkApi.onEvent("BPVPDIS", null, false);
        }
        captchaInput = (EditText) rootView.findViewById(context.getResources()
                .getIdentifier("et_captcha", "id", context.getPackageName()));
        resendView = (TextView) rootView.findViewById(context.getResources()
                .getIdentifier("tv_resend_captcha", "id",
                        context.getPackageName()));
        registButton = (Button) rootView.findViewById(context.getResources()
                .getIdentifier("bt_regist", "id", context.getPackageName()));
        countdownView = (TextView) rootView.findViewById(context.getResources()
                .getIdentifier("tv_countdown", "id", context.getPackageName()));
        countdownLayout = (LinearLayout) rootView.findViewById(context.getResources()
                .getIdentifier("ll_countdown", "id", context.getPackageName()));

        widgets.add(captchaInput);
        widgets.add(resendView);
        widgets.add(registButton);
        widgets.add(countdownView);
        widgets.add(countdownLayout);

        // 注册按键
        setButtonListener("et_captcha");
        setButtonListener("tv_resend_captcha");
        setButtonListener("bt_regist");
        // Types 0 and 2 relabel the submit button; other types keep the layout's text.
        if (type == 0) {
            String text = SdkUtils.getResString(context, "cc_verify_phone_8");
            registButton.setText(text);
        } else if (type == 2) {
            String text = SdkUtils.getResString(context, "cc_verify_phone");
            registButton.setText(text);
            // For type 2 the title bar hides its back button, and the close button gets
            // LoginSuccessClickListener, so leaving goes through that listener.
            View titleBar = rootView.findViewById(context
                    .getResources().getIdentifier("title", "id",
                            context.getPackageName()));

            View btn_back = titleBar
                    .findViewById(context.getResources().getIdentifier(
                            "btn_back", "id", context.getPackageName()));
            btn_back.setVisibility(View.INVISIBLE);

            View btn_close = titleBar
                    .findViewById(context.getResources().getIdentifier(
                            "btn_close", "id", context.getPackageName()));
            btn_close.setOnClickListener(new LoginSuccessClickListener(this));
        }
        // Every init starts a fresh 60-second countdown, so the resend link stays hidden for the
        // first minute.
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        String name = SdkUtils.getWidgetName(context, v.getId());
        // Resend reports an event only for the three known source pages, then requests a new code;
        // it does not call startCountdown itself.
        if (name.equals("tv_resend_captcha")) {
            if (getFromName().equals("cc_page_reset_pwd")) {
                Map<String, String> map = new HashMap<String, String>();
                // Within the reset-password source, type 2 is reported as guest phone binding.
                if (type == 2) {
                    map.put("from", "GuestBindPhone");
                } else {
                    map.put("from", "ResetPassword");
                }
                SdkApi.onEvent("RSVBA", map, false);
            } else if (getFromName().equals("cc_page_regist_failure")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("from", "OneClickRegistFailed");
                SdkApi.onEvent("RSVBA", map, false);
            } else if (getFromName().equals("cc_page_regist_captcha")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("from", "PhoneVerifyRegist");
                SdkApi.onEvent("RSVBA", map, false);
            }
            requestCode();
        } else if (name.equals("bt_regist")) {
            if (getFromName().equals("cc_page_reset_pwd")) {
                SdkApi.onEvent("NSBA", null, false);
            } else if (getFromName().equals("cc_page_regist_failure")) {
                SdkApi.onEvent("OFBAR", null, false);
            } else if (getFromName().equals("cc_page_regist_captcha")) {
                SdkApi.onEvent("PROFBAR", null, false);
            }
            submitCaptcha();
        }
    }

    @Override
    public void onFinish() {
        // Stops the timer without touching the views, since the page is closing.
        resetCountdown(false);
        super.onFinish();
    }

    @Override
    protected void setParam(Bundle param) {
        super.setParam(param);
        phone = param.getString("phone");
        // Bundle.getInt returns 0 when type is absent, which selects the type 0 flow.
        type = param.getInt("type");
    }

}
