package com.valnetec.sdk.pay.paymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.login.LoginManager;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.CCPayCallback;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.stub.AccountServer;
import com.valnetec.stub.PayServer;
import com.valnetec.stub.WeChatApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game that has initialised the SDK and logged in as a guest, the payment server stand-in,
 * and helpers that act as the user on the pay pages and as the system for the payment apps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	private int seen = 0;
	private int orders = 0;

	protected Activity game;
	protected PayServer server;
	protected final List<JSONObject> results = new ArrayList<JSONObject>();
	/** Activities started other than the page host, oldest first. */
	protected final List<Intent> started = new ArrayList<Intent>();
	private final List<ActivityController<CCActivity>> hosts = new ArrayList<ActivityController<CCActivity>>();

	protected final CCPayCallback callback = new CCPayCallback() {
		public void onPayCallback(String json) {
			try {
				results.add(new JSONObject(json));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};

	/**
	 * The account server on a free port is the HTTP proxy for the guest login; the payment server
	 * then takes its place.
	 */
	@Before
	public void startGame() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(AccountServer.start(0).port()));
		PayTask.paid = false;
		PayActivity.paid = false;
		WeChatApp.paid = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts that earlier tests left are the device's, not this payment's.
		while (shadowOf(game).getNextStartedActivityForResult() != null || shadowOf(game).getNextStartedActivity() != null) {
		}
		SdkContext.getInstance().setCallback(null);
		SdkContext.getInstance().init(game, "app1", "ch1");
		final int[] logins = { 0 };
		LoginManager.getInstance().login(game, new CCCallback() {
			public void onCallback(String json) {
				logins[0]++;
			}
		});
		idle();
		click("cb_accept_eula");
		click("guest_loginbutn");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return logins[0] == 1;
			}
		});
		server = PayServer.start();
	}

	@After
	public void closeHosts() {
		for (ActivityController<CCActivity> c : hosts) {
			c.pause().stop().destroy();
		}
		LoadingDialog.loadingDismiss();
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

	/** Runs the main looper; a page host that is started is created, other starts are kept. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		while ((i = shadowOf(game).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && CCActivity.class.getName().equals(i.getComponent().getClassName())) {
				hosts.add(Robolectric.buildActivity(CCActivity.class, i).setup());
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				started.add(i);
			}
		}
	}

	/** Lets the app, the servers and the clock run until cond holds. */
	protected void await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		fail("timed out");
	}

	protected void awaitPage(final BasePage page) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return showing(page);
			}
		});
	}

	/** The game's next payment result. */
	protected JSONObject awaitResult() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > seen;
			}
		});
		return results.get(seen++);
	}

	protected void assertResult(String code, String msg, String type) throws Exception {
		JSONObject r = awaitResult();
		assertEquals(code, r.getString("cc_code"));
		assertEquals(msg, r.optString("cc_msg"));
		assertEquals(type, r.getJSONObject("cc_info").getString("type"));
	}

	protected boolean showing(BasePage page) {
		CCActivity a = CCActivity.getCurrent();
		if (a == null || a.isFinishing() || page.getView() == null) {
			return false;
		}
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		return content.getChildAt(0) == page.getView();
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

	protected int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	protected View view(String name) {
		return CCActivity.getCurrent().findViewById(id(name));
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	protected void click(String name) {
		view(name).performClick();
		idle();
	}

	protected void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}
}
