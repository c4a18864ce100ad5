/*
 * Process-wide store for the SDK's setup and login state. An init overload settles the app id and
 * channel ids and passes them to initSdk, which sets up the dependent modules; until then the id
 * getters return null. The login flow writes the callback, caller handler and game activity here,
 * and CallbackTask reads them back later. saveLoginedUser receives successful logins and keeps the
 * user in memory and in the cache store.
 */
package com.valnetec.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valnetec.sdk.CCCallback;
import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.channel.ChannelInfo;
import com.valnetec.sdk.text.Logger;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.widget.LoadingDialog;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.config.ServerConfig;
import com.valnetec.sdkmodel.config.ServerType;
import com.valnetec.sdkmodel.common.AppContext;
import com.valnetec.sdkmodel.common.ErrorDescriptions;
import com.valnetec.sdkmodel.common.ManifestReader;
import com.valnetec.sdkmodel.common.ModelManager;
import com.valnetec.sdkmodel.cache.PayCacheStore;
import com.valnetec.sdkmodel.common.StatisticsHelper;

import org.json.JSONObject;

public class SdkContext {

	private static SdkContext instance = null;

	private String appId;
	private String channelId;
	private String subChannel;

	private Activity gameActivity;
	private Context gameContext;
	private LoginUser loginedUser;
	/**
	 * Callback of the login in progress; CallbackTask clears it after any state but "-2", and
	 * LoginRunnable takes a non-null value to mean a login is still pending.
	 */
	private CCCallback callback = null;
	/**
	 * Handler of the thread that called login, used to deliver results back to that thread.
	 */
	private Handler callerHandler;

	public static final ServerType serverType = ServerType.OnLine;

	/**
	 * Shared by every init overload once the ids are settled; the sub-channel is also copied to
	 * ChannelInfo's static field so both hold the same value.
	 */
	private void initSdk(Activity activity, String appid, String channel, String subChannel) {
		ServerConfig.SetServerType(serverType);
		gameActivity = activity;
		this.appId = appid;
		this.channelId = channel;

		this.subChannel = subChannel; // 附属渠道id
		ChannelInfo.subChannel = subChannel;
		ErrorDescriptions.init(gameActivity);
		ModelManager.getInstance().init(activity);
		StatisticsHelper.init(appid, channel);
		SdkApi.initContext(activity, appid, channel);
		SdkApi.setDebugMode(false);
		AppContext.setApplicationContext(activity);
		Logger.i("CocoSDK v" + getVersion() + " initialized,activity " + activity + " Appid: " + this.appId
				+ ", ChannelId: " + channelId + ", subChannel: " + subChannel + ",TAG: " + ChannelInfo.getTAG());
	}

	/**
	 * Lazily creates the single instance; the class lock keeps two threads from each making one.
	 */
	public static SdkContext getInstance() {
		synchronized (SdkContext.class) {
			if (instance == null) {
				instance = new SdkContext();
			}
			return instance;
		}
	}

	public String getAppId() {
		return appId;
	}

	public CCCallback getCallback() {
		return callback;
	}

	public Handler getCallerHandler() {
		return callerHandler;
	}

	public String getChannelId() {
		return channelId;
	}

	public Activity getGameActivity() {
		return gameActivity;
	}

	public Context getGameContext() {
		return gameContext;
	}

	public LoginUser getLoginedUser() {
		return loginedUser;
	}

	public String getSubChannel() {
		return subChannel;
	}

	public String getVersion() {
		return "1.2.6a";
	}

	public void init(Activity activity) {
		ChannelInfo.init(activity);
		// App id comes from the manifest and both channel ids from ChannelInfo, so the caller
		// passes none of them.
		String appId = ManifestReader.getInstance(activity).getAppIdFromManifest();
		initSdk(activity, appId, ChannelInfo.getChannel(), ChannelInfo.getSubChannel());
	}

	public void init(Activity activity, String appId, String channelId) {
		// The tag is read before ChannelInfo.init. When it is "0", a non-empty manifest channel
		// overrides the argument: argument "x" and manifest "m" give "m", while any other tag
		// keeps "x". The sub-channel always comes from ChannelInfo here.
		String cidTag = ChannelInfo.getMetaDataValue(activity, "cocos_cid_tag");
		ChannelInfo.init(activity);
		if ("0".equals(cidTag)) {
			String metaChannel = ChannelInfo.getChannel();
			if (!TextUtils.isEmpty(metaChannel)) {
				channelId = metaChannel;
			}
		}
		initSdk(activity, appId, channelId, ChannelInfo.getSubChannel());
	}

	public void init(Activity activity, String appId, String channelId, String subChannel) {
		String cidTag = ChannelInfo.getMetaDataValue(activity, "cocos_cid_tag");
		ChannelInfo.init(activity);
		// Same rule as the three-argument overload, applied to channel and sub-channel separately,
		// so an empty manifest sub-channel still keeps the argument.
		if ("0".equals(cidTag)) {
			String metaChannel = ChannelInfo.getChannel();
			String metaSubChannel = ChannelInfo.getSubChannel();
			if (!TextUtils.isEmpty(metaChannel)) {
				channelId = metaChannel;
			}
			if (!TextUtils.isEmpty(metaSubChannel)) {
				subChannel = metaSubChannel;
			}
		}
		initSdk(activity, appId, channelId, subChannel);
	}

	public void onPause(Activity activity) {
		SdkApi.onPause(activity);
	}

	public void onResume(Activity activity) {
		SdkApi.onResume(activity);
		// Hides the shared loading dialog, if one exists, when the game returns to the foreground.
		if (LoadingDialog.instance != null) {
			LoadingDialog.instance.hide();
		}
	}

	public void saveLoginedUser(String res) {
		// The response must hold a data object; missing keys inside it become empty strings
		// through optString.
		JSONObject resObj = SdkUtils.parseModelReturn(res).optJSONObject("data");
		LoginUser lu = new LoginUser();
		lu.set(resObj.optString("uid"), resObj.optString("un"), resObj.optString("ph"), resObj.optString("coco"),
				resObj.optString("sid"), resObj.optString("tkn"));
		setLoginedUser(lu);
		// Every login goes through saveCacheUserOne. Only users with a username or phone are also
		// passed to saveCacheUser, so a response with both empty is stored by the first call
		// alone.
		PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).saveCacheUserOne(resObj);
		if (!TextUtils.isEmpty(resObj.optString("un")) || !TextUtils.isEmpty(resObj.optString("ph"))) {
			PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).saveCacheUser(resObj);
		}
	}

	public void setCallback(CCCallback callback) {
		this.callback = callback;
	}

	public void setCallerHandler(Handler callerHandler) {
		this.callerHandler = callerHandler;
	}

	public void setGameActivity(Activity activity) {
		gameActivity = activity;
	}

	public void setGameContext(Activity context) {
		gameContext = context;
	}

	public void setLoginedUser(LoginUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	/**
	 * Needs a logged-in user. A new LoginUser is built with only the phone changed, then both
	 * cache calls run, with no name-or-phone condition as in saveLoginedUser.
	 */
	public void updateLoginedUserPhone(String ph) {
		LoginUser updateUser = new LoginUser();
		updateUser.set(loginedUser.getUid(), loginedUser.getUn(), ph, loginedUser.getCoco(), loginedUser.getSid(),
				loginedUser.getTkn());
		setLoginedUser(updateUser);
		PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).saveCacheUserOne(updateUser.toJson());
		PayCacheStore.getInstance(SdkContext.getInstance().getGameActivity()).saveCacheUser(updateUser.toJson());
	}
}
