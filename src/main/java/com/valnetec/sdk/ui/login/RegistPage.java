package com.valnetec.sdk.ui.login;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.SmsSender;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.phone.PhoneInfo;

import org.json.JSONObject;

/**
 * 页面 <一键注册>: the server gives a mid, the phone sends it by SMS, and RegistRetryTask then asks
 * RegistMid to register the phone. Without a SIM, SMS sending or a sent SMS, the phone-code page
 * takes over.
 */
public class RegistPage extends BasePage {

	private static RegistPage instance;

	private CheckBox eulaCheckBox;
	/**
	 * The mid that the SMS carries and RegistMid registers.
	 */
	String mid;
	/**
	 * "The phone already has an account" and the way to log in; shown on error 12 or 15.
	 */
	View promptView;
	View loginView;
	Handler handler = new Handler();
	/**
	 * The running attempt; RegistMidCallback posts it again while it counts its retries.
	 */
	Runnable retryTask;

	public static RegistPage getInstance() {
		if (instance == null) {
			instance = new RegistPage();
		}
		return instance;
	}

	@Override
	public void init() {
		super.init();
		SdkApi.onEvent("OKRDIS", null, false);
		eulaCheckBox = (CheckBox) rootView.findViewById(context.getResources()
				.getIdentifier("cb_accept_eula", "id", context.getPackageName()));
		promptView = rootView.findViewById(context.getResources()
				.getIdentifier("e_Prompt_1", "id", context.getPackageName()));
		loginView = rootView.findViewById(context.getResources()
				.getIdentifier("e_Prompt_2", "id", context.getPackageName()));
		widgets.add(eulaCheckBox);
		widgets.add(promptView);
		widgets.add(loginView);

		setButtonListener("key_regist");
		setButtonListener("tv_accept_eula");
		setButtonListener("bt_eula");
		setButtonListener("e_Prompt_2");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String name = SdkUtils.getWidgetName(context, v.getId());
		if (name.equals("key_regist")) {
			SdkApi.onEvent("OKRBAR", null, false);
			startRegist();
		} else if (name.equals("tv_accept_eula")) {
			eulaCheckBox.setChecked(!eulaCheckBox.isChecked());
		} else if (name.equals("bt_eula")) {
			CCActivity.to("cc_page_registration_agreement", null);
		} else if (name.equals("e_Prompt_2")) {
			CCActivity.to("cc_page_user_login", null);
		}
	}

	final void startRegist() {
		if (!eulaCheckBox.isChecked()) {
			showErrorInfo(1000);
			eulaCheckBox.setChecked(true);
			return;
		}
		promptView.setVisibility(View.INVISIBLE);
		loginView.setVisibility(View.INVISIBLE);
		if (!PhoneInfo.isSimAvailable(context) || !SdkUtils.getSendSms(context)) {
			onSmsFailed();
			return;
		}
		LoadingDialog.loading(SdkUtils.getResString(context, "cc_loading_3"));
		RegistApi.ObtainMid(SdkContext.getInstance().getAppId(), new CocoCoinListener() {
			public void onCallBack(String result) {
				if (foundModelError(result)) {
					LoadingDialog.loadingDismiss();
					return;
				}
				JSONObject data = SdkUtils.parseModelReturn(result).optJSONObject("data");
				mid = data.optString("mid");
				SmsSender.getInstance(context).sendMsg(mid, new CocoCoinListener() {
					public void onCallBack(String sent) {
						if ("true".equals(sent)) {
							retryTask = new RegistRetryTask(RegistPage.this);
							handler.postDelayed(retryTask, 2000);
						} else if ("false".equals(sent)) {
							LoadingDialog.loadingDismiss();
							onSmsFailed();
						}
					}
				});
			}
		});
	}

	/**
	 * Shows error 1012, then after 1 s opens the phone-code page, which registers by a code instead.
	 */
	private void onSmsFailed() {
		showErrorInfo(1012);
		handler.postDelayed(new Runnable() {
			public void run() {
				CCActivity.to("cc_page_regist_captcha", null);
			}
		}, 1000);
	}
}
