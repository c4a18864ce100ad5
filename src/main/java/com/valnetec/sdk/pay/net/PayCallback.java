/*
 * Handles the payCoco reply. It closes the loading dialog, sends a non-zero response code to
 * PayManager as a failure, and otherwise passes the body to the listener unchanged, with no
 * decoding step.
 */
package com.valnetec.sdk.pay.net;

import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.net.Callback;
import com.valnetec.sdkmodel.callback.CocoCoinListener;

final class PayCallback extends Callback {

    final CocoCoinListener listener;

    PayCallback(CocoCoinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallBack(int responseCode, String success) {
        LoadingDialog.loadingDismiss();

        // The listener is not called on failure.
        if (responseCode != 0) {
            PayManager.getInstance().goPayFail("网络或参数错误");
            return;
        }

        Logger.d("pay coco return decode=" + success);
        listener.onCallBack(success);
    }
}
