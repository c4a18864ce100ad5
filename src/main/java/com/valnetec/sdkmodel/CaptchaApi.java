package com.valnetec.sdkmodel;

import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.common.ModelManager;

/**
 * Account server calls for logging in and for verification codes. Each listener gets the reply
 * {"error":int,"res":String,"data":{...}} on the main thread; a login reply's data holds uid, un,
 * ph, coco, sid, tkn and ltp.
 */
public class CaptchaApi {

	/**
	 * data.st is "0" when this device has no guest account for the app yet.
	 */
	public static void TouristCkid(String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("tourist_ckid", l, "app_id", appId);
	}

	public static void TouristReg(String touristId, CocoCoinListener l) {
		ModelManager.getInstance().request("tourist_reg", l, "tourist_id", touristId);
	}

	public static void TouristLogin(String touristId, CocoCoinListener l) {
		ModelManager.getInstance().request("tourist_login", l, "tourist_id", touristId);
	}

	/**
	 * Logs in the phone that has sent mid by SMS; an error until the server has that SMS.
	 */
	public static void LoginAKey(String mid, int type, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("login_akey", l, "mid", mid, "type", type, "app_id", appId);
	}

	/**
	 * accountType 1 is a user name, 2 a phone number.
	 */
	public static void LoginPassword(String account, String pwd, int accountType, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("login_pwd", l, "account", account, "pwd", pwd, "type", accountType,
				"app_id", appId);
	}

	/**
	 * Checks a cached session; data holds only ltp.
	 */
	public static void LoginSid(String sid, String uid, String coco, CocoCoinListener l) {
		ModelManager.getInstance().request("login_sid", l, "sid", sid, "uid", uid, "coco", coco);
	}

	/**
	 * Logs in, or registers, the phone with the code sent to it.
	 */
	public static void LoginCode(String phone, String captcha, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("login_code", l, "phone", phone, "captcha", captcha, "app_id", appId);
	}

	/**
	 * Sends a password-reset code to a phone that has an account.
	 */
	public static void ProauthpCode(String phone, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("code_reset", l, "phone", phone, "app_id", appId);
	}

	/**
	 * Sends a login code; kind "1" is the only kind used.
	 */
	public static void ProauthpCode(String phone, String appId, String kind, CocoCoinListener l) {
		ModelManager.getInstance().request("code_login", l, "phone", phone, "app_id", appId, "kind", kind);
	}

	/**
	 * Sends a code for registering or binding a phone that no account has yet.
	 */
	public static void ProauthrCode(String phone, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("code_reg", l, "phone", phone, "app_id", appId);
	}

	/**
	 * Binds the phone to uid; with setPwd an account without a password gets one, returned in
	 * data.pwd with data.ph.
	 */
	public static void BindPhone(String phone, String uid, String captcha, boolean setPwd, String appId,
			CocoCoinListener l) {
		ModelManager.getInstance().request("bind_phone", l, "phone", phone, "uid", uid, "captcha", captcha,
				"set_pwd", setPwd, "app_id", appId);
	}
}
