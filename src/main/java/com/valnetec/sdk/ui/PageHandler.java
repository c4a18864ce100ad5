/*
 * Pauses and resumes a page's 5-second error hide: message 0 marks the page as in the background
 * and cancels the pending hide task, and message 1 clears that mark and, if needReShowError is
 * set, reposts the task and clears the flag. Other message codes are ignored.
 */
package com.valnetec.sdk.ui;

import android.os.Handler;
import android.os.Message;

import com.valnetec.sdk.text.Logger;

class PageHandler extends Handler {
	final BasePage page;

	PageHandler(BasePage basePage) {
		page = basePage;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Logger.d("MSG mInBackGround : " + page.inBackground);
			page.inBackground = true;
			page.autoHideHandler.removeCallbacks(page.hideErrorTask);
			break;

		case 1:
			Logger.d("MSG mNeedReShowError : " + page.needReShowError);
			page.inBackground = false;
			if (page.needReShowError) {
				page.autoHideHandler.postDelayed(page.hideErrorTask, 5 * 1000);
				page.needReShowError = false;
			}

			break;
		}
	}
}
