/*
 * Drives the SDK's login pages end to end under Robolectric, clicking and typing into views found
 * by resource name and reading each JSON result the game callback gets through awaitResult. Each
 * test starts with login(), moves between pages with click, type and awaitPage, then checks the
 * result's "state", the user held by SdkContext, or the last SdkApi event. offlineLogin stops the
 * account server so the cached session fails and the account page stays open with error 1, then
 * starts the server again. Several tests use it to get back to a login page while keeping the
 * cached users.
 */
package com.valnetec.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.TextConstants;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCSpinner;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login jobs as a user meets them, from LoginManager.login to the game's callback.
 */
public class LoginFlowTest extends LoginTestBase {

	/**
	 * On the first login page, user_login_regist leads to the account login page.
	 */
	private void toAccountPage() throws Exception {
		login();
		click("user_login_regist");
		awaitPage(AccountLoginPage.getInstance());
	}

	/**
	 * The account page has a view with the same id, so a second click moves on from
	 * AccountLoginPage to RegisterPage.
	 */
	private void toRegisterPage() throws Exception {
		toAccountPage();
		click("user_login_regist");
		awaitPage(RegisterPage.getInstance());
	}

	/**
	 * Returns the next unread result, so it has to be called once for each callback the test
	 * expects.
	 */
	private JSONObject guestLogin() throws Exception {
		click("cb_accept_eula");
		click("guest_loginbutn");
		return awaitResult();
	}

	@Test
	public void guestLoginThenBindPromptAndBindPhone() throws Exception {
		login();
		JSONObject first = guestLogin();
		assertEquals("0", first.getString("state"));
		// The loading dialog is still up after the first guest result has come back.
		assertTrue(LoadingDialog.instance.isShowing());

		// The second time the cached session is dismissed and the guest logs in again.
		offlineLogin();
		// offlineLogin leaves the account page up, and btn_back goes back to the page that has the
		// guest button.
		assertTrue(showing(AccountLoginPage.getInstance()));
		click("btn_back");
		click("cb_accept_eula");
		click("guest_loginbutn");
		// A repeat guest login stops on BindPhonePage instead of calling back, and the logged-in
		// user keeps the first login's coco.
		awaitPage(BindPhonePage.getInstance());
		assertEquals(first.getString("coco"), SdkContext.getInstance().getLoginedUser().getCoco());

		// newPhone gives a number no earlier test used, so the server's SMS list for it holds only
		// this test's messages. code(phone) takes the last SMS and keeps only its digits.
		String phone = newPhone();
		click("cb_accept_eula");
		type("et_phone", phone);
		click("ed_confirm");
		awaitPage(PhoneCaptchaPage.getInstance());
		type("et_captcha", code(phone));
		click("bt_regist");
		// Binding ends on PasswordPage, whose title is the bind-success string looked up by name.
		awaitPage(PasswordPage.getInstance());
		assertEquals(game.getString(game.getResources().getIdentifier("cc_user_bind_success", "string",
				game.getPackageName())), ((TextView) view("tv_title")).getText().toString());
		assertEquals(phone, SdkContext.getInstance().getLoginedUser().getPh());
		click("bt_enter_game");
		// bt_enter_game sends the second result of this test.
		assertEquals("0", awaitResult().getString("state"));
	}

	@Test
	public void oneKeyLoginBySms() throws Exception {
		// sim marks the SIM ready with this line number, and the one-key button then logs in as
		// that phone with no page in between.
		String phone = newPhone();
		sim(phone);
		login();
		click("cb_accept_eula");
		click("regist_loginbutn");
		assertEquals("0", awaitResult().getString("state"));
		assertEquals(phone, SdkContext.getInstance().getLoginedUser().getPh());
	}

	@Test
	public void oneKeyLoginPageFromRegistration() throws Exception {
		// From the registration page, tv_login opens AKeyLoginPage.
		toRegisterPage();
		click("tv_login");
		awaitPage(AKeyLoginPage.getInstance());
		click("cb_accept_eula");
		click("key_regist");
		assertEquals("0", awaitResult().getString("state"));
	}

	@Test
	public void oneKeyRegistrationThenPasswordChange() throws Exception {
		// tv_regist_akey opens RegistPage, and one-key registration ends on PasswordPage showing a
		// six-character initial password.
		toRegisterPage();
		click("tv_regist_akey");
		awaitPage(RegistPage.getInstance());
		click("cb_accept_eula");
		click("key_regist");
		awaitPage(PasswordPage.getInstance());
		String initial = ((TextView) view("tv_pwd_init")).getText().toString();
		assertEquals(6, initial.length());
		type("et_pwd", "newpass1");
		click("bt_enter_game");
		assertEquals("0", awaitResult().getString("state"));

		// The new password logs in.
		LoginUser u = SdkContext.getInstance().getLoginedUser();
		// Back on the account page, the phone number and the new password log in as the same coco.
		offlineLogin();
		type("ed_name", u.getPh());
		type("ed_pwd", "newpass1");
		click("ed_loginbutn");
		assertEquals(u.getCoco(), awaitResult().getString("coco"));
	}

	@Test
	public void usernameRegistrationThenCachedSessionLogin() throws Exception {
		// Registering by user name sends a result that carries the new un.
		toRegisterPage();
		type("et_un", "player7");
		type("ed_pwd", "secret7");
		click("cb_eula");
		click("bt_regist");
		JSONObject r = awaitResult();
		assertEquals("player7", r.getString("un"));

		// A second login() with the server up uses the cached session and calls back with no
		// click. The last SdkApi event is a CMDUNL_S marked from=CacheLogin.
		login();
		JSONObject again = awaitResult();
		assertEquals("0", again.getString("state"));
		assertEquals(r.getString("coco"), again.getString("coco"));
		List<String> events = SdkApi.events();
		assertTrue(events.get(events.size() - 1).matches("CMDUNL_S.*from=CacheLogin.*"));
	}

	@Test
	public void backAfterAFailedCachedLoginDoesNotLogInAgain() throws Exception {
		// The about page is reached after a failed cached login, and going back from it must
		// neither call back nor try the cached login again.
		toRegisterPage();
		type("et_un", "player8");
		type("ed_pwd", "secret8");
		click("cb_eula");
		click("bt_regist");
		awaitResult();
		offlineLogin();
		click("login_question");
		ShadowDialog.getLatestDialog().findViewById(id("contacts")).performClick();
		idle();
		click("btn_back");
		assertTrue(showing(AccountLoginPage.getInstance()));
		List<String> events = SdkApi.events();
		assertTrue(events.get(events.size() - 1).startsWith("ULDIS")); // the page again, no cached login (CLDIS)
		assertEquals(1, results.size());
	}

	@Test
	public void passwordLoginWithCachedAccountList() throws Exception {
		// Each round registers a name and then uses offlineLogin to return to the account page, so
		// both users end up in the cache. On that page user_login_regist opens registration again.
		toAccountPage();
		for (String n : new String[] { "alpha11", "beta22" }) {
			click("user_login_regist");
			type("et_un", n);
			type("ed_pwd", "secret9");
			click("cb_eula");
			click("bt_regist");
			awaitResult();
			offlineLogin();
		}
		// Newest first, and the first fills the name field.
		assertEquals("beta22", ((TextView) view("ed_name")).getText().toString());
		// Position 1 is the older of the two cached users.
		AccountLoginPage page = AccountLoginPage.getInstance();
		assertEquals(2, page.cacheUsers.size());
		page.onItemSelected(null, null, 1, 1);
		assertEquals("alpha11", ((TextView) view("ed_name")).getText().toString());

		// The delete button in row 0 removes beta22. ed_name still holds alpha11, so the login
		// returns un alpha11.
		CCSpinner spinner = (CCSpinner) view("cache_user_list");
		spinner.getAdapter().getView(0, null, spinner).findViewById(id("v_user_delete")).performClick();
		assertEquals(1, page.cacheUsers.size());

		type("ed_pwd", "secret9");
		click("ed_loginbutn");
		assertEquals("alpha11", awaitResult().getString("un"));
	}

	@Test
	public void phoneCodeLoginWithCountdownAndResend() throws Exception {
		// With no SIM, regist_loginbutn opens PhoneRegisterPage instead of logging in by one key.
		sim(null);
		login();
		click("regist_loginbutn");
		awaitPage(PhoneRegisterPage.getInstance());
		String phone = newPhone();
		click("cb_accept_eula");
		type("et_phone", phone);
		click("bt_get_captcha");
		awaitPage(PhoneCaptchaPage.getInstance());
		final PhoneCaptchaPage page = PhoneCaptchaPage.getInstance();
		assertEquals(View.VISIBLE, view("ll_countdown").getVisibility());
		assertEquals(View.INVISIBLE, view("tv_resend_captcha").getVisibility());
		// Setting countdown to 0 lets the next tick end the countdown, so the resend link shows
		// within await's limit of 400 rounds of 100 ms each.
		page.countdown = 0;
		await(new Callable<Boolean>() {
			public Boolean call() {
				return view("tv_resend_captcha").getVisibility() == View.VISIBLE;
			}
		});
		// Resending puts a second SMS in the server's list for this phone, and code() then reads
		// the newer one.
		click("tv_resend_captcha");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.smsTo(phone).size() == 2;
			}
		});
		type("et_captcha", code(phone));
		click("bt_regist");
		assertEquals("0", awaitResult().getString("state"));
		assertEquals(phone, SdkContext.getInstance().getLoginedUser().getPh());
	}

	@Test
	public void resetPasswordWithUserSelect() throws Exception {
		String phone = newPhone();
		// The two accounts are "a" and "b" plus the phone's last four digits. For 13912345678,
		// substring(7) gives "5678".
		twoAccountsOn(phone);
		toAccountPage();
		click("login_question");
		ShadowDialog.getLatestDialog().findViewById(id("fowget_pwd")).performClick();
		awaitPage(ResetPasswordPage.getInstance());
		type("et_phone", phone);
		click("bt_get_captcha");
		awaitPage(PhoneCaptchaPage.getInstance());
		type("et_captcha", code(phone));
		click("bt_regist");
		// Once the captcha is checked for a phone with two accounts, UserSelectPage lists them.
		// The list reports three rows, and row 2 is the "b" account.
		awaitPage(UserSelectPage.getInstance());
		ListView list = (ListView) view("list_user");
		assertEquals(3, list.getCount());
		list.performItemClick(null, 2, 2);
		awaitPage(SetPasswordPage.getInstance());
		assertEquals("b" + phone.substring(7), ((TextView) view("tv_un")).getText().toString());
		// Along this path SetPasswordPage reports process type 3.
		assertEquals(3, SetPasswordPage.getInstance().getProcessType());
		type("et_pwd", "reset12");
		click("bt_pwd");
		assertEquals("b" + phone.substring(7), awaitResult().getString("un"));
	}

	@Test
	public void resetPasswordOfTheOnlyAccountWithoutUserName() throws Exception {
		// The reply lists one account that has no un, so SetPasswordPage shows the phone set on
		// PhoneCaptchaPage as the name.
		login();
		PhoneCaptchaPage.getInstance().phone = "13900000001";
		new VerifyPhoneCallback(PhoneCaptchaPage.getInstance()).onCallBack("{\"error\":0,\"data\":{\"uss\":[{\"uid\":\"7\"}],\"mid\":\"m\"}}");
		awaitPage(SetPasswordPage.getInstance());
		assertEquals("13900000001", ((TextView) view("tv_un")).getText().toString());
	}

	@Test
	public void aboutAndLicence() throws Exception {
		// The contacts entry in the login_question dialog opens the about page. bt_eula on the
		// registration page shows the licence text rendered from HTML.
		toAccountPage();
		click("login_question");
		ShadowDialog.getLatestDialog().findViewById(id("contacts")).performClick();
		idle();
		assertEquals("1.2.6a", ((TextView) view("tv_version")).getText().toString());
		click("btn_back");
		click("user_login_regist");
		click("bt_eula");
		assertTrue(showing(LicensePage.getInstance()));
		assertEquals(Html.fromHtml(TextConstants.content).toString(), ((TextView) view("license")).getText().toString());
	}

	@Test
	public void backAndCloseResults() throws Exception {
		// The back key on the account page returns to LoginPage and does not call back. btn_close
		// then reports -1 and finishes the host.
		toAccountPage();
		CCActivity.getCurrent().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(showing(LoginPage.getInstance()));
		assertTrue(results.isEmpty());
		click("btn_close");
		assertEquals("-1", awaitResult().getString("state"));
		assertTrue(CCActivity.getCurrent().isFinishing());

		// A new login while one is open tells "-2", and the back key on the first page closes.
		login();
		// The second login reports -2 while the first is still open. The back key on the first
		// page then closes it with -1, so only three results may exist.
		login();
		assertEquals("-2", awaitResult().getString("state"));
		CCActivity.getCurrent().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("-1", awaitResult().getString("state"));
		assertFalse(results.size() > 3);
	}
}
