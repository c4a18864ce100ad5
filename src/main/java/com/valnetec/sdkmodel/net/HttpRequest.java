package com.valnetec.sdkmodel.net;

import org.json.JSONObject;

/**
 * A JSON body to POST to a URL.
 */
public class HttpRequest {
	final String url;
	final JSONObject body;

	public HttpRequest(String url, JSONObject body) {
		this.url = url;
		this.body = body;
	}
}
