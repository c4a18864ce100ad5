/*
 * Runs whole payments from PayManager.Pay to the game's callback, using PayTestBase helpers. pay
 * and payBehindCheck start an order; the second takes a coin balance and the server's channel
 * list. awaitPage and awaitResult wait for the UI and the callback, and click, text and type act
 * on views by id name. A payment app succeeds only after its paid flag is set and answerFrom
 * returns from it. A paid channel is then confirmed with the server and cached, and the cache
 * makes the next order open on PriorityPage.
 */
package com.valnetec.sdk.pay.paymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.valnetec.sdk.pay.ui.page.CardInputPage;
import com.valnetec.sdk.pay.ui.page.CocoCoinPage;
import com.valnetec.sdk.pay.ui.page.PayFailedPage;
import com.valnetec.sdk.pay.ui.page.PriorityPage;
import com.valnetec.sdk.pay.ui.page.SelectDenoPage;
import com.valnetec.sdk.pay.ui.page.SelectGameCardPage;
import com.valnetec.sdk.pay.ui.page.SelectPaymentPage;
import com.valnetec.sdk.ui.CCActivity;
import com.valnetec.sdk.ui.widget.CCPageTitle;
import com.valnetec.sdkmodel.cache.PayCacheStore;
import com.valnetec.stub.WeChatApp;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payments as the game and a user meet them, from PayManager.Pay to the game's callback.
 */
public class PayFlowTest extends PayTestBase {

	@Test
	public void payFetchesTheListAndStopsAtItsSignature() throws Exception {
		// A plain pay fetches the channel list, but the list's signature check fails, so the game
		// gets code 1. The order's fields are echoed back in cc_info.
		pay("6");
		JSONObject r = awaitResult();
		assertEquals("1", r.getString("cc_code"));
		assertEquals("验签失败", r.getString("cc_msg"));
		JSONObject info = r.getJSONObject("cc_info");
		assertEquals("6", info.getString("money"));
		assertEquals("order-1", info.getString("ext"));
		assertEquals("gems", info.getString("name"));
		assertEquals("100 gems", info.getString("desc"));
		// The loading dialog carries the list-loading message and is dismissed once the result is
		// in.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("加载支付方式...", ((TextView) loading.findViewById(id("tv_loading_msg"))).getText().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void coinPageUnpaidGoesToTheFailedPageWhoseCloseReportsTheFailure() throws Exception {
		// A balance of 10 covers the fee of 6, so the coin page opens first.
		payBehindCheck("6", "10", "coco_coin", "alipay_mobile");
		awaitPage(CocoCoinPage.getInstance());
		assertEquals("coco币余额：10", text("pay_coco_balance"));
		assertEquals("本次支付：6元", text("pay_coco_money"));
		click("pay_coco_btn");
		awaitPage(PayFailedPage.getInstance());
		assertEquals("支付失败", text("cc_pay_fail_text"));
		// Closing the failed page reports failure with type coco_coin and finishes the SDK
		// activity.
		click("close_payfailed");
		assertResult("1", "支付失败", "coco_coin");
		assertTrue(CCActivity.getCurrent().isFinishing());
	}

	@Test
	public void alipayUnpaidThenPaidIsConfirmedAndOfferedFirstNextTime() throws Exception {
		// With a balance of 0 the coin page is skipped, and alipay_mobile takes slot 0 of the
		// selection page.
		payBehindCheck("6", "0", "alipay_mobile", "union_pay_mobile");
		awaitPage(SelectPaymentPage.getInstance());
		assertEquals("only_close", ((CCPageTitle) view("title")).getType());
		assertEquals("支付宝", text("cc_pay_select_0"));
		click("cc_pay_select_0");
		awaitPage(PayFailedPage.getInstance());
		click("btn_back");
		awaitPage(SelectPaymentPage.getInstance());
		// Until this flag is set, alipay answers unpaid, which is why the first attempt reached
		// the failed page.
		PayTask.paid = true;
		click("cc_pay_select_0");
		JSONObject r = awaitResult();
		assertEquals("0", r.getString("cc_code"));
		assertEquals("支付成功", r.getString("cc_msg"));
		assertEquals("alipay_mobile", r.getJSONObject("cc_info").getString("type"));
		awaitConfirmed(r.getJSONObject("cc_info").getString("order_id"));
		// A confirmed payment stores its type in the pay cache, and the next order reads that
		// cache.
		assertEquals("alipay_mobile", PayCacheStore.getInstance(game).readPayCache().getString("pay_type"));

		// The server now lists union_pay_mobile first, yet the cached alipay_mobile opens
		// PriorityPage with its button, amount and cc_pay_ali4 icon.
		payBehindCheck("8", "0", "union_pay_mobile", "alipay_mobile");
		awaitPage(PriorityPage.getInstance());
		assertEquals("使用支付宝支付", text("pay_priority_btn"));
		assertEquals("支付金额：8元", text("pay_money"));
		assertEquals(game.getResources().getIdentifier("cc_pay_ali4", "drawable", game.getPackageName()),
				shadowOf(((ImageView) view("pay_type_icon")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unionPayPaidIsConfirmedAlsoWhenOfferedFirst() throws Exception {
		shadowOf(game.getApplication()).checkActivities(true); // starts resolve through the manifest
		payBehindCheck("6", "0", "alipay_mobile", "union_pay_mobile");
		PayActivity.paid = true;
		// Slot 1 is union_pay_mobile, the second channel of the list.
		click("cc_pay_select_1");
		answerFrom(PayActivity.class);
		JSONObject r = awaitResult();
		assertEquals("union_pay_mobile", r.getJSONObject("cc_info").getString("type"));
		awaitConfirmed(r.getJSONObject("cc_info").getString("order_id"));

		// The same list as before, but the cache now holds union_pay_mobile, so the priority
		// button pays through it.
		payBehindCheck("6", "0", "alipay_mobile", "union_pay_mobile");
		awaitPage(PriorityPage.getInstance());
		click("pay_priority_btn");
		answerFrom(PayActivity.class);
		r = awaitResult();
		assertEquals("0", r.getString("cc_code"));
		assertEquals("union_pay_mobile", r.getJSONObject("cc_info").getString("type"));
		awaitConfirmed(r.getJSONObject("cc_info").getString("order_id"));
	}

	@Test
	public void weChatOnTheSixSlotPageIsPaidWhenTheServerKnowsItPaid() throws Exception {
		// A fee of 30 with five channels opens the six-slot layout. There, WeChat sits in slot 1
		// and the card channels share slot 4.
		payBehindCheck("30", "0", "alipay_mobile", "wx_wap", "union_pay_mobile", "tele_card", "qq_card");
		awaitPage(SelectPaymentPage.getInstance());
		assertEquals("游戏点卡", text("cc_pay_select_4"));
		assertEquals("微信", text("cc_pay_select_1"));
		WeChatApp.paid = true;
		click("cc_pay_select_1");
		answerFrom(WeChatApp.class);
		assertResult("0", "支付成功", "wx_wap");
	}

	@Test
	public void gameCardThroughDenominationAndInputIsRefusedThenSupportOrClose() throws Exception {
		// Both card channels appear as one game-card entry in slot 0, and zhengtu_card is slot 1
		// on the card page.
		payBehindCheck("30", "0", "qq_card", "zhengtu_card");
		assertEquals("游戏点卡", text("cc_pay_select_0"));
		click("cc_pay_select_0");
		awaitPage(SelectGameCardPage.getInstance());
		assertEquals("征途卡>>", text("cc_game_card_1"));
		click("cc_game_card_1");
		awaitPage(SelectDenoPage.getInstance());
		// Denomination slot 3 is the 68 card; slot 1, chosen here, is the 50 card, which the input
		// page shows beside the fee of 30.
		assertEquals("68元面额卡", text("cc_pay_deno_3"));
		click("cc_pay_deno_1");
		awaitPage(CardInputPage.getInstance());
		assertEquals("充值卡面额：50元，支付金额：30元", text("cc_pay_card_text"));
		type("cc_input_edit_num", "ZT0001");
		type("cc_input_edit_pwd", "123456");
		click("cc_card_submit");
		awaitPage(PayFailedPage.getInstance());
		assertEquals("支付失败", text("cc_pay_fail_text"));

		click("support_num_tv");
		// The last started intent is the dial request for the support number.
		Intent dial = started.get(started.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		click("btn_close");
		JSONObject r = awaitResult();
		// Closing from the failed page is reported as -1 with an empty type, not as a failure of
		// the card channel.
		assertEquals("-1", r.getString("cc_code"));
		assertEquals("", r.getJSONObject("cc_info").getString("type"));
		assertTrue(CCActivity.getCurrent().isFinishing());
	}

	/**
	 * Fails at once on an empty order id, rather than waiting on the server for an order that
	 * cannot be found.
	 */
	private void awaitConfirmed(final String orderId) throws Exception {
		assertFalse(orderId.isEmpty());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.confirmed(orderId);
			}
		});
	}
}
