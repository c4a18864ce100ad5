/*
 * Handles countdown messages for PhoneCaptchaPage. Message 0 lowers the count by one and redraws
 * it, for example 60 becomes 59 plus the suffix text. Message 1 restores the resend state through
 * resetCountdown(true), and other codes are ignored.
 */
package com.valnetec.sdk.ui.login;

import android.os.Handler;
import android.os.Message;

import com.valnetec.sdk.text.SdkUtils;

class CountdownHandler extends Handler {

	private final PhoneCaptchaPage owner;
	
	CountdownHandler(PhoneCaptchaPage owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			owner.countdown--; // 倒计时
			owner.countdownView.setText(owner.countdown + SdkUtils.getResString(owner.context, "cc_verify_phone_4"));
			break;
		case 1:
			owner.resetCountdown(true);
			break;
		}
	}
}
