/*
 * Drives the account login screen: init binds the name and password fields, the login buttons and
 * a spinner of cached accounts read from PayCacheStore, then may start an automatic cached login
 * if setParam received the "cache" flag. A password login checks the input, shows a StepDialog and
 * passes the reply to CocoLoginCallback. A cached-account login shows a LoadingDialog and passes
 * the reply to CacheLoginCallback. The helper classes in this package read and change
 * package-visible state here, such as cacheUsers, itemLayoutId and skipCacheLogin, so the adapter,
 * the callbacks and the page all share one list and one flag.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCSpinner;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.ui.widget.MenuDialog;
import com.valnetec.sdk.ui.widget.StepDialog;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdkmodel.CaptchaApi;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginPage extends BasePage implements
		AdapterView.OnItemSelectedListener {

	private EditText nameInput;
	private EditText pwdInput;
	private Button loginButton;
	private CCSpinner userListSpinner;
	private CacheUserAdapter cacheAdapter;
	private View userListView;

	/**
	 * Set from the Bundle in setParam and used once in init, which resets it so a later init call
	 * does not repeat the automatic login.
	 */
	private boolean fromCacheAuto = false;

	/**
	 * Layout resource id for one cached-user row, resolved in loadCacheUsers and read by
	 * CacheUserAdapter when it inflates rows.
	 */
	int itemLayoutId;
	/**
	 * Backing list for the spinner; CacheUserAdapter reads it directly, so any change here must be
	 * followed by notifyDataSetChanged on cacheAdapter.
	 */
	List<LoginUser> cacheUsers = new ArrayList<LoginUser>();
	/**
	 * Set by LoginDismissCallback and cleared by CacheLoginCallback when it drops that one reply.
	 */
	boolean skipCacheLogin = false; //取消缓存登录后 忽略返回结果

	/**
	 * Falls back to the phone only when the user name is exactly the empty string; a null user
	 * name makes equalsIgnoreCase return false and is returned unchanged.
	 */
	String getDisplayName(LoginUser account) {
		String name = account.getUn();
		if ("".equalsIgnoreCase(name)) {
			name = account.getPh();
		}
		return name;
	}

	/**
	 * 有缓存用户时显示用户列表，否则隐藏
	 */
	private void updateUserListVisibility() {
		// 当有缓存用户时，显示用户列表
		if (userListView != null) {
			boolean hasUser = cacheUsers.size() > 0;
			userListView.setVisibility(hasUser ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Called by CocoLoginCallback after a password login; the "data" object is written through
	 * both saveCacheUserOne and saveCacheUser, and malformed JSON is swallowed so nothing is
	 * stored.
	 */
	void saveCacheUserData(String string) {
		try {
			JSONObject object = new JSONObject(string);
			object = object.optJSONObject("data");
			if (object != null) {
				PayCacheStore store = PayCacheStore.getInstance(context);
				store.saveCacheUserOne(object);
				store.saveCacheUser(object);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Both values are trimmed before the checks, so whitespace-only input counts as empty and the
	 * length rule applies to the trimmed password, e.g. " abc12 " becomes "abc12" (5 characters)
	 * and is rejected.
	 */
	private void loginWithPassword(String account, String pwd) {
		account = account.trim();
		pwd = pwd.trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			showErrorInfo(1004);// 显示用户名或密码为空的错误
			return;
		}
		if (pwd.length() < 6) {
			showErrorInfo(1007);// 显示密码过短的错误
			return;
		}
		final StepDialog dialog = new StepDialog(context);
		dialog.create(CCActivity.getCurrent()).show();
		dialog.setStep(1, "", "",
				SdkUtils.getResString(context, "cc_loading_1"), "");
		
		boolean isUsePhoneReg = SdkUtils.CheckPhone(account) == 0;
		// The StepDialog goes to the callback so it can close the dialog or switch it to step 4.
		CaptchaApi.LoginPassword(account, pwd, isUsePhoneReg ? 2 : 1,SdkContext.getInstance().getAppId(),
				new CocoLoginCallback(this, dialog));
	}

	/**
	 * Menu entries are widget resource names; LoginPageClickListener handles their clicks by
	 * matching the same names.
	 */
	private void showForgetPwdDialog() {
		MenuDialog dialog = MenuDialog.Build(CCActivity.getCurrent(),
				new LoginPageClickListener(this), new String[] { "fowget_pwd",
						"contacts","dialog_bg" });
		dialog.show();
	}

	private void loginAsTourist() {
		Toast.makeText(context, "touristLogin", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resolves the row layout and builds the adapter before reading the store; the list is
	 * replaced only when the store returns non-null, otherwise the old entries stay.
	 */
	private void loadCacheUsers() {// 获取缓存用户列表
		itemLayoutId = context.getResources().getIdentifier(
				"cc_item_cache_user_list", "layout", context.getPackageName());
		cacheAdapter = new CacheUserAdapter(this);
		List<LoginUser> caches = PayCacheStore.getInstance(context)
				.readAllCacheUser();
		if (caches != null) {
			cacheUsers.clear();
			cacheUsers.addAll(caches);
		}
		updateUserListVisibility();
	}

	/**
	 * Creates the shared page on the first call and returns that same object afterwards.
	 */
	public static AccountLoginPage getInstance() {
		if (instance == null) {
			instance = new AccountLoginPage();
		}
		return instance;
	}

	private static AccountLoginPage instance;

	@Override
	public void init() {
		processType = 0;
		super.init();
		SdkApi.onEvent("ULDIS",null, false);
		
		// Views are found by resource name through getIdentifier at runtime, not through generated
		// ids.
		nameInput = (EditText) rootView.findViewById(context.getResources()
				.getIdentifier("ed_name", "id", context.getPackageName()));
		pwdInput = (EditText) rootView.findViewById(context.getResources()
				.getIdentifier("ed_pwd", "id", context.getPackageName()));
		loginButton = (Button) rootView.findViewById(context.getResources()
				.getIdentifier("ed_loginbutn", "id", context.getPackageName()));
		userListSpinner = (CCSpinner) rootView
				.findViewById(context.getResources().getIdentifier(
						"cache_user_list", "id", context.getPackageName()));
		userListView = rootView.findViewById(context.getResources()
				.getIdentifier("user_list_able", "id", context.getPackageName()));

		widgets.add(nameInput);
		widgets.add(pwdInput);
		widgets.add(loginButton);
		// Clicks on these views reach onClick, which matches them by resource name.
		setButtonListener("ed_loginbutn");
		setButtonListener("login_question");
		setButtonListener("login_tourist");
		setButtonListener("menu_view");

		setButtonListener("fowget_pwd");
		setButtonListener("contacts");
		setButtonListener("user_login_regist");
		setButtonListener("user_list_able");

		// Must run before setAdapter, because loadCacheUsers is what creates cacheAdapter.
		loadCacheUsers();
		userListSpinner.setAdapter(cacheAdapter);
		userListSpinner.setOnItemSelectedListener(this);
		userListSpinner.setSelection(0, false);

		// 从缓存用户进入登录界面
		if (fromCacheAuto) {
			// Reads the latest cached user through the game activity as context, not this page's
			// context.
			LoginUser account = PayCacheStore.getInstance(
					SdkContext.getInstance().getGameActivity())
					.readLatestCacheUser();
			if (null != account) {
				loginCache(account);
			}
			fromCacheAuto = false;
		}
	}

	/**
	 * Shows a LoadingDialog whose cancel action is LoginDismissCallback, then logs in with the
	 * stored sid, uid and coco; CacheLoginCallback keeps the same account so it can rebuild the
	 * logged-in user from it.
	 */
	public void loginCache(final LoginUser account) {
		SdkApi.onEvent("CLDIS",null, false);
		String name = TextUtils.isEmpty(account.getUn())?account.getPh():account.getUn();
		LoadingDialog
				.loading(SdkUtils.getResString(context, "cc_loading_2")
						+ name, SdkUtils.getResString(context,
						"cc_loading_3"), SdkUtils.getResString(
						context, "cc_loading_5"),new LoginDismissCallback(this));
		CaptchaApi.LoginSid(account.getSid(), account.getUid(),
				account.getCoco(), new CacheLoginCallback(this, account));

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles the click first; dispatch here goes by the resource name of the
		// clicked view.
		String name = SdkUtils.getWidgetName(context, v.getId());
		if (name.equals("ed_loginbutn")) {
			SdkApi.onEvent("ULBALA", null, false);
			loginWithPassword(nameInput.getText().toString(), pwdInput
					.getText().toString());
		} else if (name.equals("login_question")) {
			SdkApi.onEvent("ULBALP", null, false);
			showForgetPwdDialog();
		} else if ("user_list_able".equalsIgnoreCase(name)) {
			userListSpinner.performClick();
		} else if ("v_user_delete".equalsIgnoreCase(name)) {
			// The tag is the row position set by CacheUserAdapter.getView, and the bounds check
			// skips stale tags; the entry leaves memory, the adapter refreshes, the store deletes
			// it and visibility updates, so deleting the only cached user hides the list.
			int index = Integer.parseInt(v.getTag().toString());
			if (index < cacheUsers.size()) {
				LoginUser target = cacheUsers.get(index);
				cacheUsers.remove(index);
				cacheAdapter.notifyDataSetChanged();
				PayCacheStore.getInstance(context).delOneCacheUser(target);
				updateUserListVisibility();
			}
		} else if (name.equals("user_login_regist")) {
			SdkApi.onEvent("ULBARA", null, false);
			CCActivity.to("cc_page_regist_user", null);

		} else if (name.equals("login_tourist")) {
			SdkApi.onEvent("GUESTL", null, false);
			loginAsTourist();
		}
	}

	/**
	 * Picking a cached account only fills the name field; the password stays as it is and no login
	 * starts.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < cacheUsers.size()) {
			LoginUser account = cacheUsers.get(position);
			nameInput.setText(getDisplayName(account));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	protected void setParam(Bundle bundle) {
		super.setParam(bundle);
		// A Bundle without "cache" leaves fromCacheAuto false.
		fromCacheAuto = bundle.getBoolean("cache", false);
	}
}
