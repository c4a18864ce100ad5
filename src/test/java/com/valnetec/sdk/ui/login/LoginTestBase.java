package com.valnetec.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.login.LoginManager;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.RegistApi;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.common.ErrorDescriptions;
import com.valnetec.stub.AccountServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A game activity that has initialised the SDK, the account server stand-in, and helpers that
 * act as the user on the SDK pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
	private static int phones = 0;
	private int seen = 0;

	protected Activity game;
	protected AccountServer server;
	protected final List<JSONObject> results = new ArrayList<JSONObject>();
	/** Activities started other than the page host, oldest first. */
	protected final List<Intent> started = new ArrayList<Intent>();
	private final List<ActivityController<CCActivity>> hosts = new ArrayList<ActivityController<CCActivity>>();

	/** The account server on a free port, reached as a proxy, so that other builds may run at once. */
	private void startServer() throws Exception {
		server = AccountServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void startGame() throws Exception {
		startServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkContext.getInstance().setCallback(null);
		SdkContext.getInstance().init(game, "app1", "ch1");
		sim(newPhone());
	}

	@After
	public void closeHosts() throws Exception {
		for (ActivityController<CCActivity> c : hosts) {
			c.pause().stop().destroy();
		}
		LoadingDialog.loadingDismiss();
		AccountServer.start(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A phone number no earlier test has used. */
	protected static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 10000000 * 10 + phones++ % 10);
	}

	protected void sim(String number) {
		TelephonyManager tm = game.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(number == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setLine1Number(number);
	}

	/** Starts a login as the game does and follows it to the page host. */
	protected void login() {
		LoginManager.getInstance().login(game, new CCCallback() {
			public void onCallback(String json) {
				try {
					results.add(new JSONObject(json));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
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

	/** Lets the app and the servers run, clock included, until cond holds. */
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

	/** The game's next login result. */
	protected JSONObject awaitResult() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > seen;
			}
		});
		return results.get(seen++);
	}

	/** A login while the server is down: the cached session fails on the account page. */
	protected void offlineLogin() throws Exception {
		AccountServer.stop();
		login();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return view("errorinfo_page").getVisibility() == View.VISIBLE;
			}
		});
		assertError("errorinfo_page", 1);
		startServer();
	}

	protected boolean showing(BasePage page) {
		CCActivity a = CCActivity.getCurrent();
		if (a == null || a.isFinishing() || page.getView() == null) {
			return false;
		}
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		return content.getChildAt(0) == page.getView();
	}

	protected int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}

	protected View view(String name) {
		return CCActivity.getCurrent().findViewById(id(name));
	}

	protected void click(String name) {
		view(name).performClick();
		idle();
	}

	protected void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}

	/** The last code the account server sent to phone by SMS. */
	protected String code(String phone) {
		List<String> sms = server.smsTo(phone);
		return sms.get(sms.size() - 1).replaceAll("\\D", "");
	}

	protected void assertError(String where, int code) {
		TextView t = (TextView) view(where);
		assertEquals(View.VISIBLE, t.getVisibility());
		assertEquals(ErrorDescriptions.getErrorDescription(code), t.getText().toString());
	}

	/** Two accounts, "a" and "b" + the phone's last 4 digits, on one phone, made through the account API. */
	protected void twoAccountsOn(final String phone) throws Exception {
		for (final String un : new String[] { "a" + phone.substring(7), "b" + phone.substring(7) }) {
			final String[] uid = new String[1];
			RegistApi.RegistUnPwd(un, "secret1", "app1", new CocoCoinListener() {
				public void onCallBack(String r) {
					uid[0] = SdkUtils.parseModelReturn(r).optJSONObject("data").optString("uid");
					CaptchaApi.ProauthrCode(phone, "app1", new CocoCoinListener() {
						public void onCallBack(String r2) {
							CaptchaApi.BindPhone(phone, uid[0], code(phone), true, "app1", new CocoCoinListener() {
								public void onCallBack(String r3) {
									uid[0] = "bound";
								}
							});
						}
					});
				}
			});
			await(new Callable<Boolean>() {
				public Boolean call() {
					return "bound".equals(uid[0]);
				}
			});
		}
	}
}
