/*
 * Runs one login on the main thread. It first tells any pending login that it is superseded with
 * state "-2", then registers the new callback and activity. Finally it opens either the
 * third-party login or the guest login page.
 */
package com.valnetec.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.channel.ChannelInfo;
import com.valnetec.sdk.text.CallbackDispatcher;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdkmodel.cache.PayCacheStore;

class LoginRunnable implements Runnable {
	final LoginManager owner;
	final CCCallback callback;
	final Activity activity;
	private boolean freshLogin;

	LoginRunnable(LoginManager o, CCCallback callback, Activity activity) {
		this.owner = o;
		this.callback = callback;
		this.activity = activity;
		freshLogin = true;
	}

	public void run() {
		// The "-2" task looks up the callback only when it runs, so by then the assignment below
		// may already have replaced the old one.
		if (SdkContext.getInstance().getCallback() != null) {
			CallbackDispatcher.sdkCallBack("-2", null);
		}
		SdkContext.getInstance().setCallback(this.callback);
		SdkContext.getInstance().setGameActivity(this.activity);
		String thirdPartyId = ChannelInfo.getThirdPartyId();
		if (SdkUtils.getCocosPlay() && !TextUtils.isEmpty(thirdPartyId)) {
			CCActivity.loginThirdParty(activity, thirdPartyId, SdkContext.getInstance().getAppId());
		} else {
			if (PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).readLatestCacheUser() != null) {
				freshLogin = false;
				CCActivity.setIsCacheLogin(true);
			}
			Bundle bundle = new Bundle();
			// The "cache" extra carries freshLogin, so it is true only when no cached user was
			// found.
			bundle.putBoolean("cache", freshLogin);
			CCActivity.to("cc_page_guest_login", bundle);
		}
	}
}
