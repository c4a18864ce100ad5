package com.valnetec.sdk.pay.paymanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.login.LoginTestBase;
import com.valnetec.stub.PayServer;
import com.valnetec.stub.WeChatApp;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game that has initialised the SDK and logged in as a guest, the payment server stand-in,
 * and helpers that act as the user on the pay pages and as the system for the payment apps.
 */
public abstract class PayTestBase extends LoginTestBase {
	private int orders = 0;

	protected PayServer server;

	protected final CCPayCallback callback = new CCPayCallback() {
		public void onPayCallback(String json) {
			try {
				results.add(new JSONObject(json));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};

	/** The game logs in as a guest through the account server; the payment server then takes its place. */
	@Before
	public void loginAsGuest() throws Exception {
		PayTask.paid = false;
		PayActivity.paid = false;
		WeChatApp.paid = false;
		// Starts that earlier tests left are the device's, not this payment's.
		while (shadowOf(game).getNextStartedActivityForResult() != null || shadowOf(game).getNextStartedActivity() != null) {
		}
		login();
		click("cb_accept_eula");
		click("guest_loginbutn");
		awaitResult();
		started.clear();
		server = PayServer.start();
	}

	@After
	public void closePay() {
		PayServer.close();
	}

	/** Starts a payment of fee as the game does; the order number is new each time. */
	protected void pay(String fee) {
		PayManager.getInstance().Pay(game, "order-" + ++orders, "gems", "100 gems", fee, callback);
		idle();
	}

	/**
	 * A payment of fee that the stand-in's pay list, unsigned, ends; then what the pay list callback
	 * does after a good signature, with the coins and methods given, which picks the first page.
	 */
	protected void payBehindCheck(String fee, String coins, String... types) throws Exception {
		pay(fee);
		assertEquals("验签失败", awaitResult().getString("cc_msg"));
		JSONArray list = new JSONArray();
		for (String t : types) {
			list.put(new JSONObject().put("type_ename", t).put("type_cname", PayUtils.type2name(t)));
		}
		PayListManager.getInstance().clean();
		PayListManager.getInstance().makeAllList(list.toString());
		PayManager.getInstance().cocoCoins = coins;
		PayManager.getInstance().startPay();
		idle();
	}

	protected void assertResult(String code, String msg, String type) throws Exception {
		JSONObject r = awaitResult();
		assertEquals(code, r.getString("cc_code"));
		assertEquals(msg, r.optString("cc_msg"));
		assertEquals(type, r.getJSONObject("cc_info").getString("type"));
	}

	/** Waits until a payment app is started for a result (the device logs plain starts there too, with -1). */
	protected void awaitAppStarted() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult r = shadowOf(game).peekNextStartedActivityForResult();
				return r != null && r.requestCode >= 0;
			}
		});
	}

	/**
	 * The payment app that the page host started for a result runs, and its answer goes back.
	 */
	protected void answerFrom(Class<? extends Activity> app) throws Exception {
		awaitAppStarted();
		CCActivity host = CCActivity.getCurrent();
		ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
		Activity a = Robolectric.buildActivity(app, new Intent(request.intent)).setup().get();
		shadowOf(host).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}
}
