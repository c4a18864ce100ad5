package com.valnetec.sdkmodel.callback;

/**
 * Answer of one model request (a JSON string, or "true"/"false" for SMS sending), always delivered
 * on the main thread.
 */
public interface CocoCoinListener {
	void onCallBack(String result);
}
