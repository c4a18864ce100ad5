/*
 * Covers the checks made before any request, the errors on the channel list, how the first page is
 * picked from coins, cache, fee and channels, the card denomination and input rules, reply
 * reading, and back and network failures. Each case starts an order through PayTestBase and
 * inspects the page shown or the result sent to the game.
 */
package com.valnetec.sdk.pay.paymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.valnetec.sdk.login.SdkContext;
import com.valnetec.sdk.pay.callback.PayUtils;
import com.valnetec.sdk.pay.net.PayNetwork;
import com.valnetec.sdk.pay.ui.page.CardInputPage;
import com.valnetec.sdk.pay.ui.page.CocoCoinPage;
import com.valnetec.sdk.pay.ui.page.PayFailedPage;
import com.valnetec.sdk.pay.ui.page.PriorityPage;
import com.valnetec.sdk.pay.ui.page.SelectDenoPage;
import com.valnetec.sdk.pay.ui.page.SelectPaymentPage;
import com.valnetec.sdk.text.SdkUtils;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.user.LoginUser;
import com.valnetec.sdkmodel.callback.CocoCoinListener;
import com.valnetec.sdkmodel.common.ErrorDescriptions;
import com.valnetec.stub.PayServer;
import com.valnetec.stub.WeChatApp;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

/**
 * The rules and error paths the payments rest on.
 */
public class PayRulesTest extends PayTestBase {

	/**
	 * Five channels, so which layout appears depends only on the fee.
	 */
	private static final String[] FIVE = { "alipay_mobile", "wx_wap", "union_pay_mobile", "tele_card", "qq_card" };

	@Test
	public void parametersAndLoginAreCheckedBeforeAnyRequest() throws Exception {
		// Rejected inputs: a fee that is null, empty, zero, ten digits long or decimal, and a null
		// order, subject or body. Each gives code 1, the parameter-error message and an empty
		// type.
		String[][] bad = { { "o", "s", "b", null }, { "o", "s", "b", "" }, { "o", "s", "b", "0" },
				{ "o", "s", "b", "1234567890" }, { "o", "s", "b", "6.5" }, { null, "s", "b", "6" }, { "o", null, "b", "6" }, { "o", "s", null, "6" } };
		for (String[] p : bad) {
			PayManager.getInstance().Pay(game, p[0], p[1], p[2], p[3], callback);
			// Lets the posted callback run before the result is checked.
			idle();
			assertResult("1", "参数错误", "");
		}
		// A missing user and a user without a uid both count as not logged in.
		SdkContext.getInstance().setLoginedUser(null);
		pay("6");
		assertResult("1", "用户未登录", "");
		LoginUser noUid = new LoginUser();
		noUid.setUid(null);
		SdkContext.getInstance().setLoginedUser(noUid);
		pay("6");
		assertResult("1", "用户未登录", "");
	}

	@Test
	public void payListErrorsReachTheGame() throws Exception {
		// An empty app id makes the list request fail with the APPID error.
		SdkContext.getInstance().init(game, "", "ch1");
		pay("6");
		assertResult("1", "APPID错误", "");
		// Code "0010" from the list maps to the pay-list error message.
		PayManager.getInstance().checkCode("0010");
		assertResult("1", "支付列表错误", "");
		assertFalse(PayNetwork.rsaSignatureVerification("not a signature"));
		// With the server stopped, the list request gives the network-or-parameter error.
		PayServer.stop();
		pay("6");
		assertResult("1", "网络或参数错误", "");
	}

	@Test
	public void firstPageFollowsCoinsCacheAndUsableChannels() throws Exception {
		// A balance of 6 equal to a fee of 6 still opens the coin page. A balance of 5 falls
		// short, so the selection page opens instead.
		payBehindCheck("6", "6", "coco_coin", "alipay_mobile");
		assertPage(CocoCoinPage.getInstance(), "cc_pay_page_coco");
		payBehindCheck("6", "5", "coco_coin", "alipay_mobile");
		assertPage(SelectPaymentPage.getInstance(), "cc_pay_page_selectpayment");
		// With five channels, a fee of 100 gives the six-slot layout and 600 gives the plain one
		// with the phone card in slot 3. At 1200, slot 3 is hidden.
		payBehindCheck("100", "0", FIVE);
		assertPage(SelectPaymentPage.getInstance(), "cc_pay_page_selectpayment6");
		payBehindCheck("600", "0", FIVE);
		assertPage(SelectPaymentPage.getInstance(), "cc_pay_page_selectpayment");
		assertEquals("话费卡", text("cc_pay_select_3"));
		payBehindCheck("1200", "0", FIVE);
		assertEquals(View.GONE, view("cc_pay_select_3").getVisibility());

		// A cached smscard sends a fee of 300 to PriorityPage. With qq_card cached, 200 does too,
		// but 300 opens the six-slot page. A single alipay channel gives the plain selection page.
		PayUtils.savePayCache(game, "smscard", "话费卡");
		payBehindCheck("300", "0", FIVE);
		assertPage(PriorityPage.getInstance(), "cc_pay_page_priority");
		assertEquals("使用话费卡支付", text("pay_priority_btn"));
		PayUtils.savePayCache(game, "qq_card", "Q币卡");
		payBehindCheck("200", "0", FIVE);
		assertPage(PriorityPage.getInstance(), "cc_pay_page_priority");
		payBehindCheck("300", "0", FIVE);
		assertPage(SelectPaymentPage.getInstance(), "cc_pay_page_selectpayment6");
		payBehindCheck("6", "0", "alipay_mobile");
		assertPage(SelectPaymentPage.getInstance(), "cc_pay_page_selectpayment");
	}

	@Test
	public void denominationsStartAtTheFeeAndStopAtTheLargest() throws Exception {
		// For qq_card at 30, the list starts at 30 and ends at 100. For smscard at 60, it starts
		// at 100, ends at 500 and shows the SMS note. At 600, sohu_card shows the error with no
		// cards. tianxia_card at 500 offers only the 500 card.
		deno("30", "qq_card");
		assertEquals("30元面额卡", text("cc_pay_deno_0"));
		assertEquals("100元面额卡", text("cc_pay_deno_3"));
		assertEquals(View.INVISIBLE, view("pay_deno_sms_text").getVisibility());
		deno("60", "smscard");
		assertEquals("100元面额卡", text("cc_pay_deno_0"));
		assertEquals("500元面额卡", text("cc_pay_deno_3"));
		assertEquals(View.VISIBLE, view("pay_deno_sms_text").getVisibility());
		deno("600", "sohu_card");
		assertEquals(View.VISIBLE, view("pay_card_error").getVisibility());
		assertEquals(View.INVISIBLE, view("pay_money").getVisibility());
		assertEquals(View.GONE, view("cc_pay_deno_0").getVisibility());
		deno("500", "tianxia_card");
		assertEquals("500元面额卡", text("cc_pay_deno_0"));
		assertEquals(View.GONE, view("cc_pay_deno_1").getVisibility());
	}

	@Test
	public void cardInputNeedsNumberAndPassword() throws Exception {
		deno("20", "smscard");
		click("cc_pay_deno_0");
		awaitPage(CardInputPage.getInstance());
		// The number field takes digits only, and submitting checks number then password, giving
		// errors 1010 and 1011 before any request.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) view("cc_input_edit_num")).getInputType());
		click("cc_card_submit");
		assertEquals(ErrorDescriptions.getErrorDescription(1010), text("errorinfo_text"));
		type("cc_input_edit_num", "13800000000");
		click("cc_card_submit");
		assertEquals(ErrorDescriptions.getErrorDescription(1011), text("errorinfo_text"));
		type("cc_input_edit_num", "");
		type("cc_input_edit_pwd", "1234");
		click("cc_card_submit");
		awaitPage(PayFailedPage.getInstance());
	}

	@Test
	public void cardReplyWithoutStatusGoesToTheFailedPage() throws Exception {
		deno("20", "smscard");
		// CardPayCallback is built through its first constructor with a null argument. A reply
		// whose data has no status ends on the failed page with the data-error text.
		Constructor<?> c = Class.forName("com.valnetec.sdk.pay.ui.page.CardPayCallback").getDeclaredConstructors()[0];
		c.setAccessible(true);
		((CocoCoinListener) c.newInstance(new Object[] { null })).onCallBack("{\"data\":{}}");
		awaitPage(PayFailedPage.getInstance());
		assertEquals("数据错误", text("cc_pay_fail_text"));
	}

	@Test
	public void aReplyKeepsCharactersThatCrossAReadChunk() {
		// 4095 single-byte characters put the first multi-byte character across bytes 4095 to 4097
		// in UTF-8. It must still come back whole.
		String text = StringUtils.repeat('a', 4095) + "支付";
		assertEquals(text, SdkUtils.streamToString(new ByteArrayInputStream(text.getBytes())));
	}

	@Test
	public void backKeyOnTheFirstPageCancelsAndWeChatWithoutServerFails() throws Exception {
		payBehindCheck("6", "0", "wx_wap");
		// Back on the first page reports -1 with the user-cancel message and an empty type.
		CCActivity.getCurrent().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertResult("-1", "用户取消", "");

		payBehindCheck("6", "0", "wx_wap");
		click("cc_pay_select_0");
		awaitAppStarted();
		// The server is stopped after WeChat starts, so the check that follows its answer fails
		// with the network error on the failed page.
		PayServer.stop();
		answerFrom(WeChatApp.class);
		awaitPage(PayFailedPage.getInstance());
		assertEquals("网络或参数错误", text("cc_pay_fail_text"));
	}

	/**
	 * Sets the channel type on the pay info and jumps straight to the denomination page, skipping
	 * the selection page.
	 */
	private void deno(String fee, String type) throws Exception {
		payBehindCheck(fee, "0", type);
		PayManager.getInstance().getPayInfo().setType(type);
		PayManager.getInstance().go("cc_pay_page_deno", null);
		awaitPage(SelectDenoPage.getInstance());
	}

	/**
	 * The layout name also tells the six-slot selection page apart from the plain one, since both
	 * are SelectPaymentPage.
	 */
	private void assertPage(BasePage page, String name) throws Exception {
		awaitPage(page);
		assertEquals(name, page.getName());
	}
}
