/*
 * Drives the game activity from start through the SDK's guest login. It checks that the game only
 * counts as logged in afterwards, and that the engine gets exactly one nativeOnUserResult. That
 * result names CCUserPlugin32 with code 0 and state "0".
 */
package com.valnetec.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylarix.engine.Engine;
import com.sylarix.township.AnyChannel;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.valnetec.sdk.ui.login.LoginPage;
import com.valnetec.sdk.ui.login.LoginTestBase;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The game's channel login reaches the SDK through the configured user plugin, and the SDK's login
 * makes the game logged in.
 */
public class CCUserPluginTest extends LoginTestBase {

	@Test
	public void gameChannelLoginGoesThroughTheSdk() throws Exception {
		game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
		// Before the SDK login, the game must not report a login.
		assertFalse(AnyChannel.nativeIsLogin());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		idle();
		// After the 2.1 s delayed start has run, the SDK's login page is the one showing.
		assertTrue(showing(LoginPage.getInstance()));

		click("cb_accept_eula");
		click("guest_loginbutn");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AnyChannel.nativeIsLogin();
			}
		});
		List<String> results = Engine.calls("NativeInvoker.nativeOnUserResult");
		// Exactly one user result is expected, so a second login report would also fail the test.
		assertEquals(1, results.size());
		assertTrue(results.get(0).startsWith("NativeInvoker.nativeOnUserResult[com/valnetec/sdk/channel/CCUserPlugin32, 0, {\"state\":\"0\""));
	}
}
