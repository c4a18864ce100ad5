package com.valnetec.sdk.pay.channel;

/**
 * Gets the Alipay app's resultStatus: "9000" paid, "6001" cancelled by the user, others failed.
 */
public interface AliPayListener {
	void onAiCallback(String resultStatus);
}
