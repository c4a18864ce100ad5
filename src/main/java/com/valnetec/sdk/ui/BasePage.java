/*
 * Base for SDK pages. setParam stores the page name, the source page and the process type. init
 * inflates the layout named after the page into rootView and registers the back, close and two
 * error views as click targets, and subclasses extend both methods. Every click first hides any
 * shown error, then routes back and close. showErrorInfo picks the inline or page-level error view
 * by code and posts an ErrorHideTask on autoHideHandler for 5 seconds; PageHandler pauses and
 * restarts that countdown through the shared inBackground and needReShowError flags.
 */
package com.valnetec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.ui.page.SelectPaymentPage;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.CCPageTitle;
import com.valnetec.sdkmodel.common.ErrorDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BasePage implements View.OnClickListener {
	public Context context;
	protected CCPageTitle pageTitle;
	/**
	 * Read from the "process_type" bundle key in setParam; Bundle.getInt gives 0 when the key is
	 * absent.
	 */
	public int processType = 0;
	private String name;
	private String fromName;
	protected List<View> widgets = new ArrayList<View>();
	protected View rootView;
	protected TextView errorText;
	protected TextView errorPageText;
	protected boolean inBackground = false;
	/**
	 * Tells PageHandler to repost the hide task when the page returns to the foreground;
	 * showErrorInfo sets it on both of its paths.
	 */
	protected boolean needReShowError = false;

	/**
	 * 接收前后台切换的消息，在后台时暂停自动隐藏错误提示，回到前台后重新开始计时.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler autoHideHandler = new PageHandler(this);
	/**
	 * 隐藏的错误信息的对象
	 */
	protected Runnable hideErrorTask;

	public BasePage() {
	}

	// 判断是不是后台返回了json格式的错误信息
	public boolean foundModelError(String jsonString) {
		JSONObject jsonObject = SdkUtils.parseModelReturn(jsonString);
		// A reply with no "error" key counts as code 2, so it is shown as a failure; only an
		// explicit 0 returns false.
		int errorCode = jsonObject.optInt("error", 2);
		if (errorCode != 0) {
			showErrorInfo(errorCode);
			return true;
		}

		return false;
	}

	public Handler getAutoHideErrorTimer() {
		return autoHideHandler;
	}

	public String getFromName() {
		return fromName;
	}

	public String getName() {
		return name;
	}

	public int getProcessType() {
		return processType;
	}

	public View getView() {
		return rootView;
	}

	public void init() {
		SelectPaymentPage.setShieldClick(false);

		// name comes from setParam, which must run before init, because the layout resource is
		// looked up by that name.
		Logger.d(name + " process type: " + processType);

		// The layout, every resource lookup and SdkUtils.getWidgetName use this context, so init
		// must run before any click is handled.
		context = SdkContext.getInstance().getGameContext();

		// 获得当前界面布局对应的ID
		int pageLayoutId = context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
		// 将页面加载
		rootView = LayoutInflater.from(context).inflate(pageLayoutId, null);
		// Android 3.0 及以上关闭根布局的触摸事件拆分
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			((ViewGroup) rootView).setMotionEventSplittingEnabled(false);
		}

		// 注册某组件响应
		setButtonListener("btn_back");
		setButtonListener("btn_close");

		// The error views are click targets too, so tapping a shown error runs onClick, which
		// hides it.
		setButtonListener("errorinfo_text");
		setButtonListener("errorinfo_page");

		// 获得页面标题栏
		pageTitle = (CCPageTitle) rootView.findViewById(context.getResources()
				.getIdentifier("title", "id", context.getPackageName()));
		// 获得错误提示
		errorText = (TextView) rootView.findViewById(context.getResources()
				.getIdentifier("errorinfo_text", "id", context.getPackageName()));
		// 获得页面级的错误提示
		errorPageText = (TextView) rootView.findViewById(context.getResources()
				.getIdentifier("errorinfo_page", "id", context.getPackageName()));

		widgets.add(pageTitle);
		widgets.add(errorText);
		widgets.add(errorPageText);
	}

	/**
	 * 页面流程返回关闭时执行的操作
	 */
	protected void onBack() {
		CCActivity.back();
	}

	@Override
	public void onClick(View view) {
		// Cancel the pending auto-hide, so a stale task does not fire after the views have been
		// hidden here.
		if (autoHideHandler != null && hideErrorTask != null) {
			autoHideHandler.removeCallbacks(hideErrorTask);
		}

		// 点击任何组件时，先隐藏错误提示
		if (errorText != null) {
			Logger.d("onClick hideErrorInfo");
			errorText.setVisibility(View.INVISIBLE);
		}
		if (errorPageText != null) {
			Logger.d("onClick hideErrorInfo");
			errorPageText.setVisibility(View.INVISIBLE);
		}

		// Resolves the clicked view's id to its resource entry name; subclasses call super.onClick
		// first and then match their own names the same way.
		String name = SdkUtils.getWidgetName(context, view.getId());
		if (name.equals("btn_back")) {
			onBack();
		} else if (name.equals("btn_close")) {
			onClose();
		}
	}

	/**
	 * 页面流程关闭之前执行的操作
	 */
	protected void onClose() {
		SdkApi.onEvent("CLBA", null, false);
		CallbackDispatcher.sdkCallBack("-1", null);
	}

	public void onFinish() {
		widgets.clear();
		rootView = null;
	}

	/**
	 * 电话返回键的处理
	 * 
	 * @return 表示是否处理
	 */
	public boolean onKeyBack() {
		// 处理CCPageTitle的事件
		if (pageTitle.getType().equals("both")
				|| pageTitle.getType().equals("only_back")) {

			onBack();

		} else if (pageTitle.getType().equals("only_close")) {

			// com.valnetec.sdk.ui.login 包中的页面只在指定页面上关闭
			if (this.getClass().getPackage().getName()
					.equals("com.valnetec.sdk.ui.login")) {

				// Within the login package only these two pages close on back; for example an
				// only_close page named cc_page_regist_captcha closes, while any other name falls
				// through to return true with no action.
				if (name.equals("cc_page_user_login_akey")) {
					onClose();
					return true;
				} else if (name.equals("cc_page_regist_captcha")) {
					onClose();
					return true;
				}

			} else {
				// 只有关闭按钮时，返回键执行关闭
				onClose();
			}
		}

		// Returns true on every path, so the back key is always treated as handled, even when a
		// login-package page with only a close button does nothing.
		return true;
	}

	protected void setButtonListener(String name) {
		View view = rootView.findViewById(context.getResources().getIdentifier(
				name, "id", context.getPackageName()));

		// Ids missing from the layout resolve to no view and are skipped, so subclasses can
		// register names their layout may not have.
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	protected void setParam(Bundle params) {
		name = params.getString("name");
		fromName = params.getString("name_from");
		processType = params.getInt("process_type");
	}

	public void setView(View view) {
		rootView = view;
	}

	/**
	 * 功能描述：错误信息返回，并启动一个Handler，定时隐藏该错误信息
	 */
	public void showErrorInfo(int errorCode) {
		Logger.d("showErrorInfo, error code: " + errorCode);

		String errorReason = null;
		if (errorText != null) {
			errorText.setVisibility(View.INVISIBLE);
		}
		if (errorPageText != null) {
			errorPageText.setVisibility(View.INVISIBLE);
		}

		errorReason = ErrorDescriptions.getErrorDescription(errorCode);
		// Unknown codes fall back to code 3's description, and because errorCode itself becomes 3
		// the message goes to the page-level view.
		if (errorReason == null) {
			errorCode = 3;
			errorReason = ErrorDescriptions.getErrorDescription(errorCode);
		}

		TextView textView = null;
		// Codes 1001 and 1003 to 1011 show in the inline errorText; all others, for example 2 from
		// foundModelError, use errorPageText.
		switch (errorCode) {
		case 1001:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
		case 1009:
		case 1010:
		case 1011: // 密码不能为空
			textView = errorText;
			break;

		default:
			textView = errorPageText;
			break;
		}

		textView.setText(errorReason);
		textView.setVisibility(View.VISIBLE);

		// 错误信息超过5秒自动隐藏掉
		autoHideHandler.removeCallbacks(hideErrorTask);
		// The previous hide task is removed first, so only the latest error's 5-second timer is
		// pending.
		hideErrorTask = new ErrorHideTask(this, textView);

		Logger.d("MSG  run mInBackGround :" + inBackground);
		// In the background no timer is posted; PageHandler's message 1 posts this stored task
		// when the page returns.
		if (!inBackground) {
			needReShowError = true;
			autoHideHandler.postDelayed(hideErrorTask, 5 * 1000);
		} else {

			needReShowError = true;
		}
	}
}
