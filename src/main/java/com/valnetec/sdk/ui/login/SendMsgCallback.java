/*
 * Acts on the SmsSender result. The exact string "true" starts polling after 2 seconds. "false"
 * shows error 1012 and falls back to user login after 1 second. Any other result does nothing.
 */
package com.valnetec.sdk.ui.login;

import android.os.Handler;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

class SendMsgCallback implements CocoCoinListener {

    final ObtainMidCallback owner;

    SendMsgCallback(ObtainMidCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCallBack(String result) {
        Logger.d("sendMsg result:" + result);
        Logger.d("LoginAKey sendMsg result: " + result);
        if ("true".equals(result)) {

            owner.page.handler.postDelayed(owner.page.retryTask, 2000);
        } else if ("false".equals(result)) {
            owner.page.showErrorInfo(1012);
            new Handler().postDelayed(new FallbackToLoginTask(this), 1000);
        }

    }
}
