/*
 * Drives the game activity through guest login and then an order from Engine.payForProduct. It
 * checks that the configured pay plugin was created and that the engine receives a
 * nativeOnPayResult. PayServer runs only around the payment and is closed in finally, even when
 * the wait fails. The result expected carries code 1, the signature-failure message, and the
 * order's out_trade_no as ext.
 */
package com.valnetec.sdk.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylarix.engine.Engine;
import com.sylarix.township.AnyChannel;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.valnetec.sdk.ui.login.LoginTestBase;
import com.valnetec.stub.PayServer;

import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's payment reaches the SDK through the configured payment plugin, and the SDK's result
 * reaches the engine.
 */
public class CCPayPluginTest extends LoginTestBase {

	@Test
	public void gamePaymentGoesThroughTheSdkAndItsResultToTheEngine() throws Exception {
		Engine.clear();
		game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
		// Advances the main looper clock by 2.1 s, so delayed posts from the activity's start run
		// before the login page is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		idle();
		click("cb_accept_eula");
		click("guest_loginbutn");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AnyChannel.nativeIsLogin();
			}
		});
		boolean loaded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Statistics")) {
			// Scans every Statistics log line; |= keeps the flag true once the createPlugin line
			// naming CCPayPlugin with 8 has been seen.
			loaded |= item.msg.equals("createPlugin(" + CCPayPlugin.class.getName() + ",8)");
		}
		assertTrue(loaded);

		PayServer.start();
		try {
			Hashtable<String, String> order = new Hashtable<String, String>();
			order.put("out_trade_no", "T-1");
			order.put("subject", "gems");
			order.put("body", "100 gems");
			order.put("total_fee", "6");
			Engine.payForProduct(order);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return !Engine.calls("NativeInvoker.nativeOnPayResult").isEmpty();
				}
			});
		} finally {
			PayServer.close();
		}
		// The first recorded call is checked for the plugin class CCPayPlugin8, code 1, and a JSON
		// body.
		String result = Engine.calls("NativeInvoker.nativeOnPayResult").get(0);
		assertTrue(result, result.startsWith("NativeInvoker.nativeOnPayResult[com/valnetec/sdk/channel/CCPayPlugin8, 1, {"));
		assertTrue(result, result.contains("\"cc_msg\":\"验签失败\"") && result.contains("\"ext\":\"T-1\""));
	}
}
