package com.valnetec.sdk.pay.ui.page;

import static org.junit.Assert.assertEquals;

import com.valnetec.sdk.pay.paymanager.PayManager;
import com.valnetec.sdk.pay.paymanager.PayTestBase;
import com.valnetec.sdkmodel.cache.PayCacheStore;

import org.junit.Test;

/**
 * The card reply the billing stand-in never gives: a card accepted for checking is "submitted"
 * (cc_code "2"); a reply without data means an invalid card.
 */
public class CardReplyTest extends PayTestBase {

	@Test
	public void acceptedCardIsSubmittedAndEmptyDataIsAnInvalidCard() throws Exception {
		payBehindCheck("20", "0", "tele_card");
		PayManager.getInstance().getPayInfo().setType("smscard");
		PayManager.getInstance().go("cc_pay_page_payinput_num_pw", null);
		awaitPage(CardInputPage.getInstance());
		CardPayCallback reply = new CardPayCallback(new SubmitClickListener(CardInputPage.getInstance()));
		reply.onCallBack("{\"data\":\"\"}");
		awaitPage(PayFailedPage.getInstance());
		assertEquals("支付失败,请检查充值卡是否有效", text("cc_pay_fail_text"));
		reply.onCallBack("{\"data\":\"{\\\"status\\\":0}\"}");
		assertResult("2", "支付已提交", "smscard");
		assertEquals("话费卡", PayCacheStore.getInstance(game).readPayCache().getString("pay_name"));
	}
}
