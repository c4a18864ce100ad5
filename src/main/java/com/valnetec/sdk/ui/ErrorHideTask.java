/*
 * Runnable posted by BasePage.showErrorInfo that hides the one error TextView it was given; the
 * page reference is kept but not read.
 */
package com.valnetec.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.valnetec.sdk.text.Logger;

/**
 * 定时隐藏错误信息的任务
 */
class ErrorHideTask implements Runnable {
	final BasePage page;
	final TextView textView;

	ErrorHideTask(BasePage basePage, TextView tv) {
		page = basePage;
		textView = tv;
	}

	@Override
	public void run() {
		Logger.d("autoHideError");
		textView.setVisibility(View.INVISIBLE);
	}
}
