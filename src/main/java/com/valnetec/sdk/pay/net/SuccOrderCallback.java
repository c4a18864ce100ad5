/*
 * Receives the succOrder reply and discards it without acting on it.
 */
package com.valnetec.sdk.pay.net;

import com.valnetec.sdkmodel.net.Callback;

final class SuccOrderCallback extends Callback {

    @Override
    public void onCallBack(int responseCode, String body) {
    }
}
