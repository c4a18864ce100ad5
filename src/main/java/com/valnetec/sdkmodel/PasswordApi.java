package com.valnetec.sdkmodel;

import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.common.ModelManager;

/**
 * Account server calls for passwords. Replies as in CaptchaApi.
 */
public class PasswordApi {

	/**
	 * Sets the password of uid, allowed by the mid of a checked code.
	 */
	public static void ProPassword(String uid, String mid, String pwd, String appId, CocoCoinListener l) {
		ModelManager.getInstance().request("set_pwd", l, "uid", uid, "mid", mid, "pwd", pwd, "app_id", appId);
	}

	/**
	 * Changes the password of a logged-in user.
	 */
	public static void ProlPassword(String uid, String sid, String oldPwd, String newPwd, String appId,
			CocoCoinListener l) {
		ModelManager.getInstance().request("change_pwd", l, "uid", uid, "sid", sid, "old_pwd", oldPwd, "new_pwd",
				newPwd, "app_id", appId);
	}
}
