package com.valnetec.sdkmodel.net;

/**
 * Answer of one PayHttpClient request, on the main thread: responseCode 0 with the reply body, or the
 * HTTP status (-1 when no reply came) with an empty body.
 */
public abstract class Callback {
	public abstract void onCallBack(int responseCode, String body);
}
