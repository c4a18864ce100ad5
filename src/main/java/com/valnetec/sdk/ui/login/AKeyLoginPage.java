/*
 * Drives a one-tap registration and login page. startRegist checks the agreement box and asks
 * RegistApi for a mid. ObtainMidCallback stores that mid on the page and has SmsSender send it,
 * then SendMsgCallback schedules AKeyPollTask. AKeyPollCallback polls again every 2 seconds until
 * login succeeds, ending in handleLoginResult, or until the retries run out, ending in an error.
 * The callbacks all reach back into this shared instance for mid, pollCount, the handler and the
 * loading dialog. When opened with the cache flag under auto-login, init shows a waiting dialog
 * and starts registration itself after 3 seconds, unless that dialog calls back first.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.channel.ChannelInfo;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 一键注册
 */
public class AKeyLoginPage extends BasePage {

	/**
	 * One shared page instance; the runnables and callbacks below all hold it, so state such as
	 * mid outlives a single visit.
	 */
	private static AKeyLoginPage instance;

	private RelativeLayout registLayout;
	private TextView prompt1View;
	private TextView prompt2View;
	private CheckBox eulaCheckBox;

	/**
	 * Set by ObtainMidCallback from the server reply, and read by AKeyPollTask on every poll.
	 */
	String mid = null;

	/**
	 * Carries the 2-second poll posts from SendMsgCallback and AKeyPollCallback; delayHandler
	 * carries only the 3-second auto-login post.
	 */
	Handler handler = new Handler();
	private Handler delayHandler = new Handler();
	/**
	 * Filled from the "cache" bundle flag in setParam; init reads it, so it only has effect when
	 * setParam ran before init.
	 */
	private boolean cacheEnabled = false;
	/**
	 * Set true by LoginWaitCallback once the waiting dialog calls back; AKeyTimeoutTask reads it
	 * to skip auto-registration, then clears it for the next run.
	 */
	boolean loadingFinished = false;

	
	private AKeyLoginPage() {}
	
	/**
	 * Created on the first call and reused afterwards, so the page keeps its fields between
	 * visits.
	 */
	public static AKeyLoginPage getInstance(){
		if (instance == null){
			instance = new AKeyLoginPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		SdkApi.onEvent("OKLDIS", null, false);
		
		eulaCheckBox = (CheckBox) rootView.findViewById(context.getResources()
				.getIdentifier("cb_accept_eula", "id", context.getPackageName()));
		registLayout = (RelativeLayout) rootView.findViewById(context
				.getResources().getIdentifier("key_regist", "id",
						context.getPackageName()));
		prompt1View = (TextView) rootView.findViewById(context.getResources()
				.getIdentifier("e_Prompt_1", "id", context.getPackageName()));
		prompt2View = (TextView) rootView.findViewById(context.getResources()
				.getIdentifier("e_Prompt_2", "id", context.getPackageName()));
		
		widgets.add(eulaCheckBox);
		widgets.add(registLayout);
		widgets.add(prompt1View);
		widgets.add(prompt2View);

		// 注册按键
		setButtonListener("key_regist");
		setButtonListener("cb_accept_eula");
		setButtonListener("tv_accept_eula");
		setButtonListener("bt_eula");
		setButtonListener("user_login_regist");
		setButtonListener("e_Prompt_2");

		boolean cocosPlay = SdkUtils.getCocosPlay();
		String autoLogin = ChannelInfo.getAutomaticTag();
		
		// All three must hold: the cache flag from setParam, cocos play mode, and the channel's
		// auto tag equal to exactly "YES". Otherwise the page just waits for a tap.
		if (cacheEnabled && cocosPlay && "YES".equals(autoLogin)) {
			LoadingDialog.loading(
					SdkUtils.getResString(context, "cc_loading_2"),
					SdkUtils.getResString(context, "cc_loading_3"),
					SdkUtils.getResString(context, "cc_loading_5"),
					new LoginWaitCallback(this));
			
			// Three seconds later AKeyTimeoutTask starts registration, unless LoginWaitCallback
			// has set loadingFinished in the meantime.
			delayHandler.postDelayed(autoLoginRunnable, 3000);
		}
        
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Widgets are matched by resource entry name, not by id; cb_accept_eula gets no branch
		// here beyond the base handling.
		String name = SdkUtils.getWidgetName(context, v.getId());
		if (name.equals("key_regist")) {
			SdkApi.onEvent("OKLBC", null, false);
			startRegist();
		} else if (name.equals("tv_accept_eula")) {
			// Tapping the label flips the box, so the text acts as part of the checkbox.
			eulaCheckBox.setChecked(!eulaCheckBox.isChecked());
		} else if (name.equals("user_login_regist")) {
			SdkApi.onEvent("UAPLBAR", null, false);
			CCActivity.to("cc_page_user_login", null);
		} else if (name.equals("bt_eula")) {
			CCActivity.to("cc_page_registration_agreement", null);
		} else if (name.equals("e_Prompt_2")) {
			SdkApi.onEvent("OKBAL", null, false);
			CCActivity.back();
		}
	}
	
	@Override
	protected void setParam(Bundle param) {
		super.setParam(param);
		this.cacheEnabled = param.getBoolean("cache", false);
	}
	
	final Runnable autoLoginRunnable = new AKeyTimeoutTask(this);

	// 一键注册
	final void startRegist() {

		// If the agreement box is unchecked, error 1000 is shown and the box is checked for the
		// user, so the next tap goes through.
		if (!eulaCheckBox.isChecked()) {
			showErrorInfo(1000);
			eulaCheckBox.setChecked(true);
			return;
		}

		LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_3"));
		// Each attempt starts with zero retries; AKeyPollCallback counts up from here.
		pollCount = 0;
		RegistApi.ObtainMid(SdkContext.getInstance().getAppId(),
				new ObtainMidCallback(this));
	}

	/**
	 * Counts retries for AKeyPollCallback; startRegist resets it for each attempt.
	 */
	int pollCount = 0;
	final Runnable retryTask = new AKeyPollTask(this);

	final void handleLoginResult(String result) {
		// The "data" object of the parsed reply supplies ltp for the event below.
		JSONObject object = SdkUtils.parseModelReturn(result).optJSONObject("data");

		LoadingDialog.loadingDismiss();

		// The user is stored before it is read back, so getLoginedUser returns this login.
		SdkContext.getInstance().saveLoginedUser(result);
		LoginUser user = SdkContext.getInstance().getLoginedUser();

		SdkApi.setUid(user.getUid());
		
		String ltp = object.optString("ltp");
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "CocoLogin");
		map.put("ltp", ltp);
		SdkApi.onEvent("OKLOGIN_S", map, false);
		saveCacheUsers(result);

		// Shows the user name, or the phone when the name is empty.
		String name = TextUtils.isEmpty(user.getUn()) ? user.getPh()
				: user.getUn();

		// Reports success to the SDK caller with code "0" before the success dialog appears.
		CallbackDispatcher.sdkCallBack("0", user);
		LoadingDialog.success(
				SdkUtils.getResString(context, "cc_loading_2") + name,
				SdkUtils.getResString(context, "cc_loading_11"));
	}

	/**
	 * Reached from FallbackToLoginTask after the message could not be sent; it reports the failure
	 * and moves to the normal login page.
	 */
	final void goToUserLogin() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "OneClickLogin");
		map.put("res", "-2");
		SdkApi.onEvent("CMDRA_F", map, false);
		
		LoadingDialog.loadingDismiss();
		CCActivity.to("cc_page_user_login", null);
	}

	/**
	 * Parses the raw reply again and stores its "data" object through both cache store methods. A
	 * reply that is not JSON, or that has no data object, is skipped silently.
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

}
