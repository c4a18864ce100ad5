package com.valnetec.sdkmodel;

import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.common.ModelManager;

/**
 * Account server calls for registering. Replies as in CaptchaApi.
 */
public class RegistApi {

	/**
	 * data.mid is a one-time message id that the phone then sends to the server by SMS.
	 */
	public static void ObtainMid(String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("obtain_mid", l, "app_id", appId);
	}

	/**
	 * Registers the phone that has sent mid by SMS: data holds the login fields and the initial
	 * pwd. Error 12 or 15 means the phone has an account, 16 that it has one without a password
	 * (data un, uid and mid for setting one), 14 that no SMS came for mid.
	 */
	public static void RegistMid(String mid, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("regist_mid", l, "mid", mid, "app_id", appId);
	}

	public static void RegistUnPwd(String un, String pwd, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("regist_un", l, "un", un, "pwd", pwd, "app_id", appId);
	}

	/**
	 * Checks a reset code: data.uss lists the phone's accounts [{uid, un}], data.mid allows one
	 * password reset.
	 */
	public static void ValidationQuery(String phone, String captcha, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("verify_reset", l, "phone", phone, "captcha", captcha, "app_id", appId);
	}
}
