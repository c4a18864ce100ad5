/*
 * Handles the entries of the menu shown by AccountLoginPage.showForgetPwdDialog, matched by widget
 * resource name. "fowget_pwd" opens the reset-password page with process_type 3, "contacts" opens
 * the customer-contact page, and any other name does nothing.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.view.View;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.text.SdkUtils;

class LoginPageClickListener implements View.OnClickListener {
	final AccountLoginPage page;

	LoginPageClickListener(AccountLoginPage p) {
		this.page = p;
	}

	@Override
	public void onClick(View v) {
		String name = SdkUtils.getWidgetName(page.context, v.getId());
		if ("fowget_pwd".equals(name)) {
			SdkApi.onEvent("ULBAFP", null, false);
			Bundle bundle = new Bundle();
			// 3: 重置密码
			bundle.putInt("process_type", 3);
			CCActivity.to("cc_page_reset_pwd", bundle);
		} else if ("contacts".equals(name)) {
			SdkApi.onEvent("ULBACS", null, false);
			CCActivity.to("cc_page_contact_customer", null);
		}

	}

}
