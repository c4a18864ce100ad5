package com.valnetec.sdk.pay;

/**
 * Implemented by the game. Gets one payment result as JSON: {"cc_code","cc_msg","cc_info":{"money",
 * "name","desc","ext","order_id","type"}}; cc_code "0" paid, "2" submitted, "1" failed, "-1" cancelled.
 */
public interface CCPayCallback {
	void onPayCallback(String json);
}
