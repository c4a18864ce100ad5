/*
 * Sends account-server requests as JSON POSTs and hands each reply text to its listener on the
 * main thread. request builds the body from alternating key/value arguments plus the device
 * figures, then queues the exchange on one daemon worker thread, so requests run one at a time in
 * the order they were queued. post does the HTTP exchange, and any IOException becomes an error
 * JSON instead of a reply. init creates the worker once; request calls it itself when there is no
 * worker yet, with the context kept in AppContext, which must already be set by then.
 */
package com.valnetec.sdkmodel.common;

import android.content.Context;
import android.os.Handler;

import com.valnetec.sdk.text.Logger;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network side of the model layer: sends requests to the account server one at a time on a
 * worker thread and answers each listener on the main thread.
 */
public class ModelManager {

	private static ModelManager instance;
	private ExecutorService worker;
	private Handler mainHandler;

	public static synchronized ModelManager getInstance() {
		if (instance == null) {
			instance = new ModelManager();
		}
		return instance;
	}

	/**
	 * A second call keeps the existing worker but replaces the handler with one for the given
	 * context's main looper.
	 */
	public synchronized void init(Context context) {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "CocoSDK-net");
					t.setDaemon(true);
					return t;
				}
			});
		}
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * POSTs the given key/value pairs, plus the device figures under "dev", as JSON to the
	 * account server's method. The listener gets the reply body, or {"error":1,"res":reason}
	 * when the exchange fails.
	 */
	public void request(final String method, final CocoCoinListener listener, Object... keyValues) {
		if (worker == null) {
			init(AppContext.getApplicationContext());
		}
		final JSONObject body = new JSONObject();
		try {
			// Arguments are read two at a time, and a trailing key without a value is dropped:
			// with three arguments only the first pair is put. Each key must be a String, or the
			// cast throws.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				body.put((String) keyValues[i], keyValues[i + 1]);
			}
			// dev is added only once AppContext holds a context. A JSONException ends the loop,
			// and the body is sent with whatever was put before it.
			if (AppContext.getApplicationContext() != null) {
				body.put("dev", StatisticsHelper.Statistical(AppContext.getApplicationContext()));
			}
		} catch (JSONException e) {
		}
		// The handler is read once here, so a later init that swaps mainHandler does not change
		// where this reply is posted.
		final Handler handler = mainHandler;
		worker.execute(new Runnable() {
			public void run() {
				String reply;
				try {
					reply = post(ServerConfig.getUserServer() + method, body.toString());
				} catch (IOException e) {
					Logger.e("request " + method + " failed: " + e);
					JSONObject fail = new JSONObject();
					try {
						fail.put("error", 1);
						fail.put("res", String.valueOf(e));
					} catch (JSONException ignored) {
					}
					reply = fail.toString();
				}
				final String result = reply;
				handler.post(new Runnable() {
					public void run() {
						listener.onCallBack(result);
					}
				});
			}
		});
	}

	private static String post(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(15000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 is thrown, so the listener gets error 1 with the exception
			// text as res, e.g. "java.io.IOException: HTTP 500".
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			c.disconnect();
		}
	}
}
