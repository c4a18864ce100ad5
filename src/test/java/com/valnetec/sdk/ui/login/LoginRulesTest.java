/*
 * Checks the login pages' errors: local input codes, account server errors, the one-key retry
 * loop, and which cached users are kept or dropped. An error is checked by matching the text of
 * errorinfo_page or errorinfo_text to ErrorDescriptions for a code. awaitError first waits for
 * that view to show, because server replies come back asynchronously. Some tests set page fields
 * (mid, retryTask) directly to start or watch the retry loop, and stopping AccountServer produces
 * network error 1.
 */
package com.valnetec.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdkmodel.cache.PayCacheStore;
import com.valnetec.stub.AccountServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The input checks with their error codes, the server's errors, retries and the cache rules.
 */
public class LoginRulesTest extends LoginTestBase {

	/**
	 * Waits within await's limit for the error view to become visible, then checks its text
	 * against the code.
	 */
	private void awaitError(final String where, int code) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return view(where).getVisibility() == View.VISIBLE;
			}
		});
		assertError(where, code);
	}

	/**
	 * Runs the looper after the key so that any page change is done before the next check.
	 */
	private void backKey() {
		CCActivity.getCurrent().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void inputChecks() throws Exception {
		// The guest button shows 1000 on the page, and the EULA box is checked afterwards.
		login();
		click("guest_loginbutn");
		assertError("errorinfo_page", 1000);
		assertTrue(((CheckBox) view("cb_accept_eula")).isChecked());

		click("user_login_regist");
		click("ed_loginbutn");
		// Empty fields give 1004, and a password padded with spaces gives 1007.
		assertError("errorinfo_text", 1004);
		type("ed_name", "someone");
		type("ed_pwd", " 12345 ");
		click("ed_loginbutn");
		assertError("errorinfo_text", 1007);

		click("user_login_regist");
		// Each row holds a name, a password and the expected code. "ab1" and "abcd" both give
		// 1006, a five-character password gives 1008, and a password with a space gives 1009.
		String[][] cases = { { "", "secret1", "1004" }, { "ab1", "secret1", "1006" }, { "abcd", "secret1", "1006" },
				{ "ab_1", "12345", "1008" }, { "ab_1", "abc 12345", "1009" } };
		// The first bt_regist, before anything is typed, shows 1000 on the page rather than a
		// field error.
		click("bt_regist");
		assertError("errorinfo_page", 1000);
		for (String[] c : cases) {
			type("et_un", c[0]);
			type("ed_pwd", c[1]);
			click("bt_regist");
			assertError("errorinfo_text", Integer.parseInt(c[2]));
		}

		// With the SIM removed, the page that tv_login opens takes a phone number by hand.
		sim(null);
		click("tv_login");
		click("cb_accept_eula");
		// A ten-digit number gives 1003, and a five-digit captcha gives 1001.
		type("et_phone", "2380000000");
		click("bt_get_captcha");
		assertError("errorinfo_text", 1003);
		type("et_phone", newPhone());
		click("bt_get_captcha");
		awaitPage(PhoneCaptchaPage.getInstance());
		type("et_captcha", "12345");
		click("bt_regist");
		assertError("errorinfo_text", 1001);
	}

	@Test
	public void serverErrors() throws Exception {
		String phone = newPhone();
		twoAccountsOn(phone);
		login();
		click("user_login_regist");
		// A wrong password gives server error 4 and logs a CMDUNL_F event.
		type("ed_name", "a" + phone.substring(7));
		type("ed_pwd", "wrong1");
		click("ed_loginbutn");
		awaitError("errorinfo_page", 4);
		assertTrue(com.valnetec.sdk.api.SdkApi.events().toString().contains("CMDUNL_F"));

		// Two accounts behind one phone: the step dialog asks for a user name.
		type("ed_name", phone);
		// Logging in by a phone that has two bound accounts opens the step dialog asking for a
		// user name, and bt_step closes it.
		type("ed_pwd", "secret1");
		click("ed_loginbutn");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(id("bt_step")).getVisibility() == View.VISIBLE;
			}
		});
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(id("tv_step_msg"));
		assertEquals(game.getString(game.getResources().getIdentifier("cc_user_login_more_cocoid", "string",
				game.getPackageName())), msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(id("bt_step")).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		click("user_login_regist");
		// Registering a name that already exists gives 5.
		type("et_un", "a" + phone.substring(7));
		type("ed_pwd", "secret1");
		click("cb_eula");
		click("bt_regist");
		awaitError("errorinfo_page", 5);

		sim(null);
		click("tv_login");
		click("cb_accept_eula");
		type("et_phone", phone);
		click("bt_get_captcha");
		awaitPage(PhoneCaptchaPage.getInstance());
		String right = code(phone);
		// Adds one to the first digit modulo 10, so "482913" becomes "582913" and a leading 9
		// becomes 0. The code is wrong and gives 6.
		type("et_captcha", (char) ('0' + (right.charAt(0) - '0' + 1) % 10) + right.substring(1));
		click("bt_regist");
		awaitError("errorinfo_page", 6);
	}

	@Test
	public void oneKeyLoginRetriesFiveTimesThenShowsErrorAndStartsOverNextTime() throws Exception {
		login();
		LoginPage page = LoginPage.getInstance();
		// An unknown mid is never confirmed. The retry task runs five times, takes at least 5 ×
		// 2000 ms of uptime, and then shows 14. The next one-key click resets retryCount to 0 and
		// logs in.
		page.mid = "unknownmid";
		long start = SystemClock.uptimeMillis();
		page.retryTask.run();
		awaitError("errorinfo_page", 14);
		assertEquals(5, page.retryCount);
		assertTrue(SystemClock.uptimeMillis() - start >= 5 * 2000);

		click("cb_accept_eula");
		click("regist_loginbutn");
		assertEquals(0, page.retryCount);
		assertEquals("0", awaitResult().getString("state"));
	}

	@Test
	public void oneKeyLoginWithServerDownOrNoSmsSent() throws Exception {
		login();
		click("cb_accept_eula");
		// A stopped server gives network error 1 and leaves LoadingDialog.instance null.
		AccountServer.stop();
		click("regist_loginbutn");
		awaitError("errorinfo_page", 1);
		assertNull(LoadingDialog.instance);
		AccountServer.start(0);

		// A ready SIM with an empty number gives 1012 and moves to the account page.
		sim("");
		click("regist_loginbutn");
		awaitError("errorinfo_page", 1012);
		awaitPage(AccountLoginPage.getInstance());

		// The same on the one-key login page.
		AccountServer.stop();
		click("user_login_regist");
		click("tv_login");
		click("cb_accept_eula");
		click("key_regist");
		awaitError("errorinfo_page", 1);
		assertNull(LoadingDialog.instance);
	}

	@Test
	public void oneKeyRegistrationOfPhoneWithoutPasswordSetsOneAfterRetries() throws Exception {
		// The first one-key login makes an account for the SIM's phone. One-key registration of
		// the same phone then retries for at least 10 s and asks for a password on
		// SetPasswordPage.
		login();
		click("cb_accept_eula");
		click("regist_loginbutn");
		awaitResult();

		offlineLogin();
		click("user_login_regist");
		click("tv_regist_akey");
		click("cb_accept_eula");
		long start = SystemClock.uptimeMillis();
		click("key_regist");
		awaitPage(SetPasswordPage.getInstance());
		assertTrue(SystemClock.uptimeMillis() - start >= 5 * 2000);
		type("et_pwd", "mypass1");
		click("bt_pwd");
		assertEquals("0", awaitResult().getString("state"));
	}

	@Test
	public void oneKeyRegistrationShowsAnOtherErrorAfterRetries() throws Exception {
		login();
		click("user_login_regist");
		click("user_login_regist");
		click("tv_regist_akey");
		click("cb_accept_eula");
		// retryTask is set to null so the await can see when the click sets a new one. Stopping
		// the server then makes the retry fail with 1.
		final RegistPage page = RegistPage.getInstance();
		page.retryTask = null;
		click("key_regist");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page.retryTask != null;
			}
		});
		AccountServer.stop();
		awaitError("errorinfo_page", 1);
		assertNull(LoadingDialog.instance);
	}

	@Test
	public void failedSessionForgetsCachedUserButNetworkFailureKeepsIt() throws Exception {
		PayCacheStore cache = PayCacheStore.getInstance(game);
		// offlineLogin fails on the network and keeps the cached user. A login with the server up
		// rejects the "expired" session with 7 and removes the user.
		cache.saveCacheUserOne(new JSONObject().put("uid", "1").put("un", "ghost").put("sid", "expired"));
		offlineLogin();
		assertNotNull(cache.readLatestCacheUser());
		login();
		awaitError("errorinfo_page", 7);
		assertNull(cache.readLatestCacheUser());
	}

	@Test
	public void backKeyClosesOnlyBeforeLogin() throws Exception {
		// Without a SIM the one-key button opens PhoneRegisterPage, where the back key ends the
		// login with -1.
		sim(null);
		login();
		click("regist_loginbutn");
		assertTrue(showing(PhoneRegisterPage.getInstance()));
		backKey();
		assertEquals("-1", awaitResult().getString("state"));

		// After a guest login the bind page keeps the back key; skip ends the login.
		login();
		click("cb_accept_eula");
		click("guest_loginbutn");
		awaitResult();
		offlineLogin();
		click("btn_back");
		click("cb_accept_eula");
		click("guest_loginbutn");
		awaitPage(BindPhonePage.getInstance());
		// The back key is ignored on BindPhonePage, so there are still only two results. ed_skip
		// then ends the login with state 0.
		backKey();
		assertTrue(showing(BindPhonePage.getInstance()));
		assertEquals(0, results.size() - 2);
		click("ed_skip");
		assertEquals("0", awaitResult().getString("state"));
	}
}
