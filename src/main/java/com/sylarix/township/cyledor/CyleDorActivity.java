/*
 * Main game activity. On creation it sets up billing, the plugin framework, the channel layer, an
 * update check and analytics, then forwards each lifecycle callback to PluginWrapper, AnyChannel
 * and the analytics agents. The static mActivity, set in onCreate, is what the static screenshot,
 * dialog and login helpers use, so they can only run after onCreate. On each resume of a logged-in
 * session it reads a stored showForbidden count and shows a blocking notice dialog or removes one.
 * On three listed channels it also schedules a login retry four seconds later if the user is still
 * not logged in.
 */
package com.sylarix.township.cyledor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.elravik.framework.PluginWrapper;
import com.cyledor.util.Screenshot;
import com.cyledor.util.VersionHandler;
import com.cyledor.util.VersionTask;
import com.flurry.android.FlurryAgent;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixBilling;
import com.sylarix.lib.SylarixSwrve;
import com.sylarix.township.AnyAnalytics;
import com.sylarix.township.AnyChannel;
import com.sylarix.township.CkLog;
import com.sylarix.township.lib.GameActivity;

import java.util.HashMap;
import java.util.Map;

public class CyleDorActivity extends GameActivity {
	/**
	 * Assigned in onCreate after super.onCreate; loginHandler and the static helpers dereference
	 * it.
	 */
	public static CyleDorActivity mActivity;
	private String channelId;
	/**
	 * Message code for the delayed login retry queued in onResume.
	 */
	private static final int KEY_LOGIN = 0X0012;

	/**
	 * Handles the delayed KEY_LOGIN message: it drops the message if the activity is finishing,
	 * and otherwise logs in only when no login is in place, so a login that completed during the
	 * delay is not repeated.
	 */
	private static Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (CyleDorActivity.mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case KEY_LOGIN:
					if (!AnyChannel.nativeIsLogin()) {
						AnyChannel.nativeLogin();
					}
					break;
				default:
					break;
			}
		}
	};

	public static void ScreenShot(String path) {
		screenShot(path, true);
	}

	/**
	 * With immediately true the screenshot is taken on the calling thread; otherwise it is posted to
	 * the UI thread.
	 */
	public static void screenShot(final String path, boolean immediately) {
		if (immediately) {
			Screenshot.shoot(mActivity, path);
		} else {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Screenshot.shoot(mActivity, path);
				}
			});
		}
	}

	/**
	 * true shows the freeze notice and false dismisses any current dialog; onResume passes true
	 * once the stored count reaches 3.
	 */
	private static void showForbiddenDialog(boolean isShow) {
		showForbiddenDialogInner(isShow ? 1 : 0, "警告！！！", "亲爱的玩家您好，因您的数据被检测出异常现象，现对此账号进行冻结处理，如有问题请联系官方客服QQ：4000000000");
	}

	/**
	 * Always shows; onResume uses it when the stored count is negative.
	 */
	private static void showForbiddenDialogUpdate() {
		showForbiddenDialogInner(1, "维护公告", "经过大家的努力建设，小镇的居民越来越多，为了让居民们不受资源短缺和温室效应的影响，我们正在对小镇环境进行修复，请稍后再来小镇继续建设吧。（额...其实我是想说服务器正在升级...请耐心等候...为了城镇！！）");
	}

	/**
	 * One shared dialog reference, so at most one notice is visible; onDestroy drops it.
	 */
	static private AlertDialog forbiddenDialog = null;

	/**
	 * isShow is an int flag: positive shows, zero or negative hides. All dialog work is posted to
	 * the UI thread, so callers on other threads are fine once mActivity is set.
	 */
	private static void showForbiddenDialogInner(final int isShow, final String title, final String content) {
		CkLog.dd("CyledorActivity showForbiddenDialogInner isShow - " + (isShow > 0) + ", title - " + title);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (isShow > 0) {
					// While a dialog is already showing nothing new is built, so repeated resumes
					// don't stack dialogs.
					if (forbiddenDialog == null || !forbiddenDialog.isShowing()) {
						forbiddenDialog = new AlertDialog.Builder(mActivity)
							  .setTitle(title)
							  .setMessage(content)
							  .setCancelable(false)
							  .create();
						// The dialog is not cancelable, so Back is handled here: it opens the home
						// screen and then calls AnyChannel.exitGameReal. Other keys return false
						// and go unhandled.
						forbiddenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean handled = false;
								CkLog.dd("forbiddenDialog onKey");
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									CkLog.dd("forbiddenDialog onKey Back");
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									mActivity.startActivity(intent);
									AnyChannel.exitGameReal();
									handled = true;
								}
								return handled;
							}});

						// On API 19+ with immersive_mode on (default true), the window is made
						// non-focusable before show so showing it does not bring back the system
						// bars. The immersive flags are then set on the dialog's decor view, and
						// focus is restored so the Back key still reaches the listener.
						if (Build.VERSION.SDK_INT >= 19 &&
							  Sylarix.getPreferences().getBoolean("immersive_mode", true)) {

							forbiddenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
								  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

							forbiddenDialog.show();

							forbiddenDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

							forbiddenDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
						} else {
							forbiddenDialog.show();
						}


					}
				} else {
					// Hide path: the dialog is dismissed only if visible, and the reference is
					// cleared either way so the next show builds a new one.
					if (null != forbiddenDialog) {
						if (forbiddenDialog.isShowing()) {
							forbiddenDialog.dismiss();
						}
						forbiddenDialog = null;
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CkLog.dd("CyledorActivity super.onActivityResult: reqCode-" + requestCode + ", respCode-" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The superclass gets the result first, then PluginWrapper, so activities started by
		// plugins receive their results.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CkLog.dd("CyledorActivity onCreate()");
		// Init and the SylarixSwrve lifecycle callbacks are set up before super.onCreate, while
		// mActivity is assigned only after it.
		Init();
		registerActivityLifecycleCallbacks(new SylarixSwrve());
		super.onCreate(savedInstanceState);
		CkLog.dd("CyledorActivity super.onCreate()");
		mActivity = this;
		SylarixBilling.init(new CyledorBilling());

		PluginWrapper.init(this);
		AnyChannel.initPlugin(this);

		// Read once here and then used by the update check, analytics, the Flurry event in onStart
		// and the login-retry rule in onResume.
		channelId = AnyChannel.nativeGetChannelId();
		/** update module begin **/
		String urlStr = VersionTask.getVersionInstall(this, "YOUR_GAME_ID", channelId, false);
		// The update task runs only when getVersionInstall returns a non-empty URL.
		if(!TextUtils.isEmpty(urlStr)){
			new VersionTask(urlStr, this, new VersionHandler(this)).execute();
		}
		/** update module end **/

		AnyAnalytics.init(getApplicationContext(), "YOUR_ANALYTICS_APP_KEY", channelId);

		// A single login attempt fires 2000 ms after onCreate on a Handler created on this thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CkLog.dd("CyledorActivity nativeLogin()");
				AnyChannel.nativeLogin();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		CkLog.dd("CyledorActivity super.onDestory()");
		super.onDestroy();
		PluginWrapper.onDestroy();
		AnyChannel.nativeDestroy();
		// Clearing the reference makes a later activity instance build a fresh dialog with its own
		// context.
		forbiddenDialog = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		CkLog.dd("CyledorActivity super.onNewIntent()");
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		CkLog.dd("CyledorActivity super.onPause()");
		super.onPause();
		PluginWrapper.onPause();
		AnyChannel.nativePause();

		AnyAnalytics.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}

	@Override
	protected void onResume() {
		CkLog.dd("CyledorActivity super.onResume()");
		super.onResume();
		PluginWrapper.onResume();
		AnyChannel.nativeStartSession();

		AnyAnalytics.onResume(this);

		if (AnyChannel.nativeIsLogin()) {
			// A negative count shows the maintenance notice, 3 or more shows the freeze notice,
			// and 0 to 2 hides any dialog. For example, 2 leads to showForbiddenDialog(false),
			// which dismisses a visible notice.
			int showForbidden = Sylarix.getPreferences().getInt("showForbidden", 0);
			if (showForbidden < 0) {
				showForbiddenDialogUpdate();
			} else {
				showForbiddenDialog(showForbidden >= 3);
			}
		}

		// Only these three channel IDs get the retry. hasMessages stops a second KEY_LOGIN from
		// being queued when resumes repeat within the 4000 ms window.
		boolean isCheckLogin = TextUtils.equals(channelId, "000005") ||
				TextUtils.equals(channelId, "000116") || TextUtils.equals(channelId, "100120");
		if (isCheckLogin && !AnyChannel.nativeIsLogin() && !loginHandler.hasMessages(KEY_LOGIN)) {
			loginHandler.sendEmptyMessageDelayed(KEY_LOGIN, 4000);
		}
	}

	@Override
	public void onStart() {
		CkLog.dd("CyledorActivity super.onStart()");
		super.onStart();
		PluginWrapper.onStart();

		FlurryAgent.onStartSession(this);
		// The channel event is sent on every start, except when channelId is null or empty.
		if (!TextUtils.isEmpty(channelId)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Game Channel ID", channelId);
			FlurryAgent.logEvent("Channel info", map);
		}

	}

	@Override
	public void onStop() {
		CkLog.dd("CyledorActivity super.onStop()");
		super.onStop();
		PluginWrapper.onStop();
		AnyChannel.nativeStopSession();

		FlurryAgent.onEndSession(this);

	}
}
