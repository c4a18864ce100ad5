package com.valnetec.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elravik.framework.AActivityCallback;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.NativeInvoker;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.Wrapper;
import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.login.LoginManager;
import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.text.SdkUtils;

import java.util.Hashtable;

/**
 * The account SDK as a user plugin of the channel plugin framework. The engine creates it from the
 * configuration (plugin.com.valnetec.sdk.channel.CCUserPlugin.appId is the SDK's app id; the
 * channel is the framework's), the game's channel login calls login(), and the SDK's result goes
 * back through NativeInvoker.onUserResult with the SDK's result JSON.
 */
public class CCUserPlugin implements InterfaceUser {

	private final Context context;

	public CCUserPlugin(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			Hashtable<String, String> info = Wrapper.getPluginInfo().get(getClass().getName());
			SdkContext.getInstance().init(activity, info == null ? "" : info.get("appId"), Wrapper.getChannelId());
			PluginWrapper.addActivityCallback(new AActivityCallback() {
				public void onPause() {
					SdkContext.getInstance().onPause(activity);
				}

				public void onResume() {
					SdkContext.getInstance().onResume(activity);
				}

				public void onActivityResult(int requestCode, int resultCode, Intent data) {
				}

				public void onNewIntent(Intent intent) {
				}

				public void onStart() {
				}

				public void onRestart() {
				}

				public void onStop() {
				}

				public void onDestroy() {
				}
			});
		}
	}

	@Override
	public void login() {
		if (!(context instanceof Activity)) {
			NativeInvoker.onUserResult(this, RESULT_CODE_LoginFail, "no game activity");
			return;
		}
		// The SDK answers on the thread that logs in, which needs a looper: the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				LoginManager.getInstance().login((Activity) context, new CCCallback() {
					public void onCallback(String json) {
						String state = SdkUtils.parseModelReturn(json).optString("state");
						// "-2": a newer login took over and reports for itself.
						if (!"-2".equals(state)) {
							NativeInvoker.onUserResult(CCUserPlugin.this,
									"0".equals(state) ? RESULT_CODE_LoginSuccess : RESULT_CODE_LoginFail, json);
						}
					}
				});
			}
		});
	}
}
