/*
 * Handles the WeChat result query reply: a non-zero response code cancels the WeChat payment, and
 * otherwise the body goes to the listener as received.
 */
package com.valnetec.sdk.pay.net;

import com.valnetec.sdk.pay.channel.WeChatPay;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.net.Callback;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

final class WxResultCallback extends Callback {

    final CocoCoinListener listener;

    WxResultCallback(CocoCoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallBack(int responseCode, String success) {

        // This callback never touches the loading dialog, and the listener is skipped on failure.
        if (responseCode != 0) {
            WeChatPay.instance.cancel();
            return;
        }
        Logger.d("queryWXPayResult return code=" + success);

        Logger.d("queryWXPayResult return decode=" + success);
        listener.onCallBack(success);
    }

}
