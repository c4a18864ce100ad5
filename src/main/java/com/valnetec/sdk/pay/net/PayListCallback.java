/*
 * Handles the getPayList reply. It closes the loading dialog, reports a non-zero code through
 * PayResultDispatcher rather than PayManager, and otherwise reverses the request encoding before
 * passing JSON text on.
 */
package com.valnetec.sdk.pay.net;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.pay.callback.PayResultDispatcher;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.net.Callback;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.util.Base64Codec;

final class PayListCallback extends Callback {

    final CocoCoinListener listener;

    PayListCallback(CocoCoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallBack(int responseCode, String success) {
        LoadingDialog.loadingDismiss();

        if (responseCode != 0) {
            PayResultDispatcher.payCallbackFail("网络或参数错误");
            return;
        }

        Logger.d("get pay list return code=" + success);
        // The pair swap is undone first and the Base64 second, which reverses the order in which
        // getPayList applied them.
        String base64 = PayNetwork.ckEncode(success);
        String jsonString = new String(Base64Codec.decode(base64));

        Logger.d("get pay list return decode=" + jsonString);
        listener.onCallBack(jsonString);
    }

}
