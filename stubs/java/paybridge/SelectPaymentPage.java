package com.valnetec.sdk.pay.ui.page;

/**
 * Build bridge, not a stand-in: com/valnetec/sdk/pay stays outside the build (pom exclusion) until
 * the pay issue brings it in, but BasePage.init clears this pay page's click shield on every page.
 * This file (kept off the pay path so the exclusion does not drop it) goes when the real
 * SelectPaymentPage is compiled.
 */
public class SelectPaymentPage {
	static boolean shieldClick = false;

	public static void setShieldClick(boolean isShield) {
		shieldClick = isShield;
	}
}
