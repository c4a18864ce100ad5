/*
 * Handles the makePayment reply. It closes the loading dialog, reports a non-zero response code as
 * a payment failure through PayManager, and otherwise undoes the byte-pair swap and the Base64
 * step to hand JSON text to the listener.
 */
package com.valnetec.sdk.pay.net;

import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.net.Callback;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.util.Base64Codec;

final class MakePaymentCallback extends Callback {

    final CocoCoinListener listener;

    MakePaymentCallback(CocoCoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallBack(int responseCode, String success) {
        LoadingDialog.loadingDismiss();

        if (responseCode != 0) {
            PayManager.getInstance().goPayFail("网络或参数错误");
            return;
        }

        Logger.d("make payment return code=" + success);
        // ckEncode restores the swapped pairs because applying it twice gives back the input;
        // Base64 decoding then yields the JSON text.
        String base64 = PayNetwork.ckEncode(success);
        String jsonString = new String(Base64Codec.decode(base64));

        Logger.i("jdoe make payment return decode=" + jsonString);
        listener.onCallBack(jsonString);
    }
}
