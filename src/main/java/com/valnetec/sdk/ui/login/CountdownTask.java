/*
 * Timer tick for the phone captcha page's countdown. It sends message 0 through the page handler
 * while countdown is above zero, and message 1 once it is zero or below. It reads countdown but
 * never changes it.
 */
package com.valnetec.sdk.ui.login;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final PhoneCaptchaPage page;

    CountdownTask(PhoneCaptchaPage page) {
        super();
        this.page = page;
    }

    public void run() {
        int what;
        if (page.countdown > 0) {
            what = 0;
        } else {
            what = 1;
        }

        Message msg = page.handler.obtainMessage(what);
        page.handler.sendMessage(msg);
    }
}
