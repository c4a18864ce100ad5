package com.valnetec.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.channel.UnionPay;
import com.valnetec.sdk.pay.channel.WeChatPay;
import com.valnetec.sdk.pay.ui.page.CardInputPage;
import com.valnetec.sdk.pay.ui.page.CocoCoinPage;
import com.valnetec.sdk.pay.ui.page.PayFailedPage;
import com.valnetec.sdk.pay.ui.page.PriorityPage;
import com.valnetec.sdk.pay.ui.page.SelectDenoPage;
import com.valnetec.sdk.pay.ui.page.SelectGameCardPage;
import com.valnetec.sdk.pay.ui.page.SelectPaymentPage;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.ui.login.AKeyLoginPage;
import com.valnetec.sdk.ui.login.AboutPage;
import com.valnetec.sdk.ui.login.AccountLoginPage;
import com.valnetec.sdk.ui.login.BindPhonePage;
import com.valnetec.sdk.ui.login.LicensePage;
import com.valnetec.sdk.ui.login.LoginPage;
import com.valnetec.sdk.ui.login.PasswordPage;
import com.valnetec.sdk.ui.login.PhoneCaptchaPage;
import com.valnetec.sdk.ui.login.PhoneRegisterPage;
import com.valnetec.sdk.ui.login.RegistPage;
import com.valnetec.sdk.ui.login.RegisterPage;
import com.valnetec.sdk.ui.login.ResetPasswordPage;
import com.valnetec.sdk.ui.login.SetPasswordPage;
import com.valnetec.sdk.ui.login.UserSelectPage;

import java.util.ArrayList;

/**
 * Hosts the SDK pages, one at a time, with a stack for back. A page is chosen by its name (also
 * its layout name) and gets a Bundle with "name", "name_from" ("no_from" for the first page) and
 * the process_type of the flow it belongs to.
 */
public class CCActivity extends Activity {

	private static final String EXTRA_PAGE = "cc_page";
	private static final String EXTRA_PARAMS = "cc_params";

	private static CCActivity current;
	/**
	 * Set for a login that has a cached user: the guest page then opens the account page, which
	 * logs in with the cached session.
	 */
	private static boolean isCacheLogin = false;

	private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
	private final ArrayList<Bundle> params = new ArrayList<Bundle>();

	/**
	 * Null when no SDK page is open.
	 */
	public static CCActivity getCurrent() {
		return current;
	}

	public static void setIsCacheLogin(boolean cacheLogin) {
		isCacheLogin = cacheLogin;
	}

	/**
	 * Opens a page in the current activity, or starts the activity from the game with it.
	 */
	public static void to(String name, Bundle bundle) {
		Bundle b = bundle == null ? new Bundle() : bundle;
		if (current != null && !current.isFinishing()) {
			current.open(name, b);
			return;
		}
		Activity game = SdkContext.getInstance().getGameActivity();
		Intent intent = new Intent(game, CCActivity.class);
		intent.putExtra(EXTRA_PAGE, name);
		intent.putExtra(EXTRA_PARAMS, b);
		game.startActivity(intent);
	}

	/**
	 * Shows the page before the current one again; on the first page it closes the flow as the
	 * page's close button does.
	 */
	public static void back() {
		CCActivity a = current;
		if (a == null || a.pages.isEmpty()) {
			return;
		}
		int top = a.pages.size() - 1;
		if (top == 0) {
			a.pages.get(0).onClose();
			return;
		}
		a.pages.remove(top).onFinish();
		a.params.remove(top);
		// Shown again, not opened: the page's one-time cached login does not run again.
		a.params.get(top - 1).remove("cache");
		a.show(a.pages.get(top - 1), a.params.get(top - 1));
	}

	/**
	 * Login through the Cocos Play runtime, which holds the account: its pages start in automatic
	 * login.
	 */
	public static void loginThirdParty(Activity activity, String thirdPartyId, String appId) {
		Logger.i("login through Cocos Play, id " + thirdPartyId + ", app " + appId);
		Bundle b = new Bundle();
		b.putBoolean("cache", true);
		to("cc_page_guest_login", b);
	}

	private static BasePage pageFor(String name) {
		if (name.equals("cc_page_guest_login")) {
			return LoginPage.getInstance();
		} else if (name.equals("cc_page_user_login_akey")) {
			return AKeyLoginPage.getInstance();
		} else if (name.equals("cc_page_user_login")) {
			return AccountLoginPage.getInstance();
		} else if (name.equals("cc_page_regist_user")) {
			return RegisterPage.getInstance();
		} else if (name.equals("cc_page_regist_akey")) {
			return RegistPage.getInstance();
		} else if (name.equals("cc_page_regist_captcha")) {
			return PhoneRegisterPage.getInstance();
		} else if (name.equals("cc_page_verify_phone")) {
			return PhoneCaptchaPage.getInstance();
		} else if (name.equals("cc_page_guest_bind")) {
			return BindPhonePage.getInstance();
		} else if (name.equals("cc_page_reset_pwd")) {
			return ResetPasswordPage.getInstance();
		} else if (name.equals("cc_page_user_select")) {
			return UserSelectPage.getInstance();
		} else if (name.equals("cc_page_set_new_password")) {
			return SetPasswordPage.getInstance();
		} else if (name.equals("cc_page_regist_success")) {
			return PasswordPage.getInstance();
		} else if (name.equals("cc_page_contact_customer")) {
			return AboutPage.getInstance();
		} else if (name.equals("cc_page_registration_agreement")) {
			return LicensePage.getInstance();
		} else if (name.equals("cc_pay_page_coco")) {
			return CocoCoinPage.getInstance();
		} else if (name.equals("cc_pay_page_priority")) {
			return PriorityPage.getInstance();
		} else if (name.startsWith("cc_pay_page_selectpayment")) {
			return SelectPaymentPage.getInstance();
		} else if (name.equals("cc_pay_page_game_card")) {
			return SelectGameCardPage.getInstance();
		} else if (name.equals("cc_pay_page_deno")) {
			return SelectDenoPage.getInstance();
		} else if (name.equals("cc_pay_page_payinput_num_pw")) {
			return CardInputPage.getInstance();
		} else if (name.equals("cc_pay_page_payfailed")) {
			return PayFailedPage.getInstance();
		}
		return null;
	}

	private BasePage top() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	private void show(BasePage page, Bundle b) {
		page.setParam(b);
		page.init();
		setContentView(page.getView());
	}

	private void open(String name, Bundle b) {
		BasePage page = pageFor(name);
		if (page == null) {
			Logger.e("no SDK page " + name);
			return;
		}
		BasePage from = top();
		b.putString("name", name);
		b.putString("name_from", from == null ? "no_from" : from.getName());
		if (from != null && !b.containsKey("process_type")) {
			b.putInt("process_type", from.getProcessType());
		}
		if (from != null) {
			from.onFinish();
		}
		pages.add(page);
		params.add(b);
		show(page, b);
		if (isCacheLogin && name.equals("cc_page_guest_login")) {
			isCacheLogin = false;
			Bundle cache = new Bundle();
			cache.putBoolean("cache", true);
			open("cc_page_user_login", cache);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		current = this;
		SdkContext.getInstance().setGameContext(this);
		Bundle b = getIntent().getBundleExtra(EXTRA_PARAMS);
		open(getIntent().getStringExtra(EXTRA_PAGE), b == null ? new Bundle() : b);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (top() != null) {
			top().getAutoHideErrorTimer().sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (top() != null) {
			top().getAutoHideErrorTimer().sendEmptyMessage(1);
		}
	}

	/**
	 * Answers of the payment apps that a pay channel started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UnionPay.onActivityResult(requestCode, data);
		WeChatPay.onActivityResult(requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && top() != null) {
			return top().onKeyBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (top() != null) {
			top().onFinish();
		}
		pages.clear();
		params.clear();
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
