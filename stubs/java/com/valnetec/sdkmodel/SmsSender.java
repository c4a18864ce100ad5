package com.valnetec.sdkmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.phone.PhoneInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's upstream SMS and the operator's SMS gateway that takes it: the text goes,
 * from the SIM's own number, to the gateway stand-in (AccountServer, host sms.ucenter.appget.cn),
 * which hands it to the account server. Answers "true" when the gateway took it, "false" without
 * a ready SIM, its number or SEND_SMS, or when the gateway cannot be reached.
 */
public class SmsSender {

	private static final String GATEWAY = "http://sms.ucenter.appget.cn:8066/sms/up";
	private static SmsSender instance;
	private Context context;

	public static synchronized SmsSender getInstance(Context context) {
		if (instance == null) {
			instance = new SmsSender();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void sendMsg(final String content, final CocoCoinListener listener) {
		final String from = PhoneInfo.getNativePhoneNumber(context);
		final boolean canSend = PhoneInfo.isSimAvailable(context) && SdkUtils.getSendSms(context)
				&& !TextUtils.isEmpty(from);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final boolean sent = canSend && deliver(from, content);
				main.post(new Runnable() {
					public void run() {
						listener.onCallBack(sent ? "true" : "false");
					}
				});
			}
		}, "sms").start();
	}

	private static boolean deliver(String from, String text) {
		try {
			JSONObject sms = new JSONObject();
			sms.put("from", from);
			sms.put("text", text);
			HttpURLConnection c = (HttpURLConnection) new URL(GATEWAY).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			OutputStream os = c.getOutputStream();
			os.write(sms.toString().getBytes("UTF-8"));
			os.close();
			boolean ok = c.getResponseCode() == HttpURLConnection.HTTP_OK;
			c.disconnect();
			return ok;
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			return false;
		}
	}
}
