/*
 * POSTs a request's JSON body to its URL and reports the outcome to a callback. All payment
 * requests share one daemon worker thread, so they run one after another. The outcome is posted to
 * the callback through a main-looper handler. A 200 reply is read in full and reported as code 0.
 * Any other status is reported as that status with an empty body, and an IOException before a
 * status is read is reported as -1.
 */
package com.valnetec.sdkmodel.net;

import android.os.Handler;
import android.os.Looper;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Transport of the payment requests: POSTs each request's JSON on a worker thread and answers its
 * callback on the main thread.
 */
public class PayHttpClient {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "CocoSDK-pay");
			t.setDaemon(true);
			return t;
		}
	});

	public static void sendNetworkRequest(final HttpRequest request, final Callback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		worker.execute(new Runnable() {
			public void run() {
				// Stays -1 when opening, writing or asking for the status throws.
				int code = -1;
				String body = "";
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(15000);
					c.setDoOutput(true);
					c.setRequestMethod("POST");
					c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream os = c.getOutputStream();
					os.write(request.body.toString().getBytes("UTF-8"));
					os.close();
					code = c.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = SdkUtils.streamToString(c.getInputStream());
						// Success is reported to callers as 0, not 200, and only then does the
						// body carry the reply.
						code = 0;
					}
					c.disconnect();
				} catch (IOException e) {
					Logger.e("pay request " + request.url + " failed: " + e);
				}
				final int responseCode = code;
				final String reply = body;
				main.post(new Runnable() {
					public void run() {
						callback.onCallBack(responseCode, reply);
					}
				});
			}
		});
	}
}
