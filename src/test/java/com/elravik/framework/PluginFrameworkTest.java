/*
 * Robolectric tests of the plugin framework as the game activity uses it. They cover loading the
 * configured user plugin and logging in, lifecycle forwarding, channel ids, results reaching the
 * engine, framework queries, statistics events, the ads helpers and the ad-tracking debug plugin.
 * Engine records native calls so tests can read them back with Engine.calls, and ShadowLog
 * captures the log tags. setUp clears the engine, initialises PluginWrapper, copies the channel
 * and login tables, resets TestUserPlugin and registers it as type 32 with id 700. tearDown
 * removes it and restores both tables, so each test starts from the same configuration.
 */
package com.elravik.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sylarix.engine.Engine;
import com.sylarix.township.AnyAnalytics;
import com.sylarix.township.AnyChannel;
import com.sylarix.township.cyledor.CyleDorActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {
    /**
     * Key of the test plugin in Wrapper's plugin table: its class name.
     */
    private static final String USER = TestUserPlugin.class.getName();
    /**
     * Copies taken in setUp and written back in tearDown, because tests change Wrapper's channel
     * and login tables in place.
     */
    private Hashtable<String, String> channel, login;

    /** A plugin of every kind that reports results. */
    static class Kinds implements InterfaceIAP, InterfaceUser, InterfaceShare, InterfaceSocial, InterfaceAds,
            InterfacePush, InterfaceREC, InterfaceCustom {
        /**
         * Login and payment do nothing here. An instance only serves as the source of results in
         * pluginResultsReachTheEngineOnTheGLThreadWithTheirKind, where each kind's number follows
         * its class path.
         */
        public void login() {
        }

        public void payForProduct(Hashtable<String, String> productInfo) {
        }
    }

    @Before
    public void setUp() {
        Engine.clear();
        PluginWrapper.init(RuntimeEnvironment.getApplication());
        channel = new Hashtable<String, String>(Wrapper.getChannelInfo());
        login = new Hashtable<String, String>(Wrapper.getTable("login"));
        TestUserPlugin.last = null;
        // Each test begins with logins succeeding; aLaterFailedLoginLogsOut switches this to
        // failure.
        TestUserPlugin.loginResult = InterfaceUser.RESULT_CODE_LoginSuccess;
        Hashtable<String, String> user = new Hashtable<String, String>();
        // Type 32 is the number that follows the class path in this plugin's user results, as the
        // login test asserts.
        user.put("type", "32");
        user.put("idPlugin", "700");
        user.put("version", "1.0.1");
        // Read back through NativeInvoker.getInformation in frameworkQueriesAnswerFromTheConfig.
        user.put("appKey", "k-700");
        Wrapper.getPluginInfo().put(USER, user);
    }

    @After
    public void tearDown() {
        Wrapper.getPluginInfo().remove(USER);
        Wrapper.getChannelInfo().clear();
        Wrapper.getChannelInfo().putAll(channel);
        Wrapper.getTable("login").clear();
        Wrapper.getTable("login").putAll(login);
    }

    private static ActivityController<CyleDorActivity> game() {
        // setup takes the activity through create, start and resume, which creates the configured
        // plugins.
        return Robolectric.buildActivity(CyleDorActivity.class).setup();
    }

    /** The engine calls of one method once the GL thread has run what was queued before. */
    private static List<String> afterGLThread(String name) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // This runnable is queued behind everything already on the GL thread. Once it counts down,
        // the engine calls queued earlier have been made.
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await();
        return Engine.calls(name);
    }

    private static List<String> logs(String tag) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            found.add(item.msg);
        return found;
    }

    @Test
    public void gameScreenLoadsTheConfiguredUserPluginAndLogsIn() throws Exception {
        CyleDorActivity game = game().get();
        TestUserPlugin plugin = TestUserPlugin.last;
        // The plugin is created with the game activity as its context.
        assertSame(game, plugin.context);
        // Not logged in yet, because the login only starts after the looper has advanced.
        assertFalse(AnyChannel.nativeIsLogin());

        // Advancing the main looper by 2100 ms runs the pending login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(plugin.events.contains("login"));
        // The user result reaches the engine with the plugin's slash-separated class path followed
        // by its type 32, then code 0 and the message.
        assertEquals(Arrays.asList("NativeInvoker.nativeOnUserResult[com/elravik/framework/TestUserPlugin32, 0, login 0]"),
                afterGLThread("NativeInvoker.nativeOnUserResult"));
        assertTrue(AnyChannel.nativeIsLogin());
        // Each step also writes a Statistics log line in the form action(arguments);
        // onActionResult uses the simple class name.
        assertTrue(logs("Statistics").containsAll(Arrays.asList("initInfo", "createPlugin(" + USER + ",32)",
                "callFunction(" + USER + ",login)", "onActionResult(TestUserPlugin,0,login 0)")));
    }

    @Test
    public void aLaterFailedLoginLogsOut() throws Exception {
        game();
        AnyChannel.nativeLogin();
        // Waiting on the GL thread lets the login result update the login state before it is
        // checked.
        afterGLThread("");
        assertTrue(AnyChannel.nativeIsLogin());
        // A failing result after a success clears the logged-in state.
        TestUserPlugin.loginResult = InterfaceUser.RESULT_CODE_LoginFail;
        AnyChannel.nativeLogin();
        afterGLThread("");
        assertFalse(AnyChannel.nativeIsLogin());
    }

    @Test
    public void lifecycleSessionsAndDestroyReachThePlugin() throws Exception {
        ActivityController<CyleDorActivity> controller = game();
        CyleDorActivity game = controller.get();
        TestUserPlugin plugin = TestUserPlugin.last;
        // In the expected events each resume is followed by startSession, each pause by a channel
        // pause and each stop by stopSession. newIntent and the result for request code 7 are
        // forwarded as well.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        Intent pick = new Intent(Intent.ACTION_PICK);
        game.startActivityForResult(pick, 7);
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "resume", "startSession", "pause", "channel pause", "stop", "stopSession",
                "restart", "start", "resume", "startSession", "newIntent", "result 7",
                "pause", "channel pause", "stop", "stopSession", "destroy"), plugin.events);

        // Destroyed, the channel's plugins are gone: a login no longer reaches them.
        AnyChannel.nativeLogin();
        assertFalse(plugin.events.contains("login"));
        // exitGameReal finishes the activity and kills the process, which the process shadow
        // records.
        AnyChannel.exitGameReal();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void channelIdComesFromTheConfigWithTheNoConfigFallback() {
        game();
        // With no idChannel configured, both the channel and the analytics use 999999.
        assertEquals("999999", AnyChannel.nativeGetChannelId());
        assertEquals("999999", AnyAnalytics.channelId);
        Wrapper.getChannelInfo().put("idChannel", "000116");
        assertEquals("000116", AnyChannel.nativeGetChannelId());
        // An empty idChannel counts as not configured and gives the fallback again.
        Wrapper.getChannelInfo().put("idChannel", "");
        assertEquals("999999", Wrapper.getChannelId());
    }

    @Test
    public void pluginResultsReachTheEngineOnTheGLThreadWithTheirKind() throws Exception {
        game();
        // The first GL-thread task blocks on this latch, so every result posted below waits behind
        // it and none reaches the engine before countDown.
        final CountDownLatch hold = new CountDownLatch(1);
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            }
        });
        Kinds k = new Kinds();
        NativeInvoker.onPayResult(k, 1, "paid");
        NativeInvoker.onUserResult(k, 2, "user");
        NativeInvoker.onShareResult(k, 3, "share");
        NativeInvoker.onSocialResult(k, 4, "social");
        // Ads results go through AdsWrapper; the shown code arrives in the engine call as 1.
        AdsWrapper.onAdsResult(k, AdsWrapper.RESULT_CODE_AdsShown, "ads");
        NativeInvoker.onPushResult(k, 6, "push");
        NativeInvoker.onRECResult(k, 7, "rec");
        NativeInvoker.onCustomResult(k, 8, "custom");
        assertTrue(results().isEmpty());
        hold.countDown();
        afterGLThread("");

        // Each result carries the class path with slashes, followed by its kind's number: 8 pay,
        // 32 user, 2 share, 4 social, 16 ads, 64 push, 512 REC, 256 custom.
        String name = "com/elravik/framework/PluginFrameworkTest$Kinds";
        assertEquals(Arrays.asList("NativeInvoker.nativeOnPayResult[" + name + "8, 1, paid]",
                "NativeInvoker.nativeOnUserResult[" + name + "32, 2, user]",
                "NativeInvoker.nativeOnShareResult[" + name + "2, 3, share]",
                "NativeInvoker.nativeOnSocialResult[" + name + "4, 4, social]",
                "NativeInvoker.nativeOnAdsResult[" + name + "16, 1, ads]",
                "NativeInvoker.nativeOnPushResult[" + name + "64, 6, push]",
                "NativeInvoker.nativeOnRECResult[" + name + "512, 7, rec]",
                "NativeInvoker.nativeOnCustomResult[" + name + "256, 8, custom]"), results());
        // The custom result is logged to Statistics with the simple class name, and the CocosPlay
        // tag must stay empty.
        assertTrue(logs("Statistics").contains("onActionResult(Kinds,8,custom)"));
        assertTrue(logs("CocosPlay").isEmpty());
    }

    private static List<String> results() {
        List<String> found = new ArrayList<String>();
        // Collected kind by kind, in the order of the expected list, so the comparison does not
        // depend on how the calls interleaved.
        for (String kind : new String[] { "Pay", "User", "Share", "Social", "Ads", "Push", "REC", "Custom" })
            found.addAll(Engine.calls("NativeInvoker.nativeOn" + kind + "Result"));
        return found;
    }

    @Test
    public void frameworkQueriesAnswerFromTheConfig() {
        game();
        assertEquals("2.2.5", NativeInvoker.getFrameworkVersion());
        // Statistics status reads false in this configuration.
        assertFalse(NativeInvoker.getStatisticsStatus());
        assertEquals("k-700", NativeInvoker.getInformation(USER).get("appKey"));
        // An unknown plugin gives an empty table, not null.
        assertTrue(NativeInvoker.getInformation("com.example.None").isEmpty());
        NativeInvoker.outputLog(3, "Plugin", "hello");
        // outputLog passes the level, tag and message to the engine unchanged.
        assertEquals(Arrays.asList("NativeInvoker.nativeOutputLog[3, Plugin, hello]"), Engine.calls("NativeInvoker.nativeOutputLog"));

        // No login info: the channel's oauth server and server id "1"; an empty server_url is none.
        Wrapper.getChannelInfo().put("oauthLoginServer", "http://oauth.example/");
        assertEquals("http://oauth.example/", NativeInvoker.getNativeLoginServerIP());
        assertEquals("1", NativeInvoker.getNativeLoginServerID());
        Wrapper.getTable("login").put("server_url", "");
        Wrapper.getTable("login").put("server_id", "");
        assertEquals("http://oauth.example/", NativeInvoker.getNativeLoginServerIP());
        assertEquals("1", NativeInvoker.getNativeLoginServerID());
        // Once both are set, the login table's values take the place of the channel's oauth server
        // and of "1".
        Wrapper.getTable("login").put("server_url", "http://game.example/login");
        Wrapper.getTable("login").put("server_id", "12");
        assertEquals("http://game.example/login", NativeInvoker.getNativeLoginInfo().get("server_url"));
        assertEquals("http://game.example/login", NativeInvoker.getNativeLoginServerIP());
        assertEquals("12", NativeInvoker.getNativeLoginServerID());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void statisticsEventsTakeTheConfiguredChannelAndWaitForTheApiKey() throws Exception {
        game();
        // The queued statistics events sit in a private static list. It is read by reflection and
        // emptied so that the indexes below start at 0.
        Field field = Statistics.class.getDeclaredField("list");
        field.setAccessible(true);
        List<Hashtable<String, String>> queued = (List<Hashtable<String, String>>) field.get(null);
        queued.clear();

        // The no-config channel takes the plugin's fields from the call; a configured one from its table.
        Statistics.createPlugin(USER, 32);
        // The fields compared are action, plugin_type, plugin_id and plugin_version. Without
        // idChannel the type comes from the call, and the id and version are 999999 and 2.2.5.
        assertEquals(Arrays.asList("createPlugin", "32", "999999", "2.2.5"), fields(queued.get(0)));
        Wrapper.getChannelInfo().put("idChannel", "000116");
        Statistics.createPlugin(USER, 8);
        // With idChannel set, all four fields come from the plugin's table: type 32 even though
        // the call passed 8.
        assertEquals(Arrays.asList("createPlugin", "32", "700", "1.0.1"), fields(queued.get(1)));
        Statistics.createPlugin("com.example.NotConfigured", 8);
        // A plugin missing from the table adds no event.
        assertEquals(2, queued.size());

        Wrapper.getChannelInfo().put("uApiKey", "api-1");
        Statistics.callFunction(USER, "login");
        // Once uApiKey is set, the next event leaves the queue empty.
        assertTrue(queued.isEmpty());
    }

    private static List<String> fields(Hashtable<String, String> event) {
        return Arrays.asList(event.get("action"), event.get("plugin_type"), event.get("plugin_id"), event.get("plugin_version"));
    }

    @Test
    public void adsWrapperNamesTypesAndPlacesAdViews() {
        Activity game = game().get();
        assertEquals("AD_TYPE_BANNER", AdsWrapper.getAdNameWithType(AdsWrapper.AD_TYPE_BANNER));
        assertEquals("AD_TYPE_OFFERWALL", AdsWrapper.getAdNameWithType(AdsWrapper.AD_TYPE_OFFERWALL));
        // Types without a name, such as the rewarded video and -1, give null.
        assertNull(AdsWrapper.getAdNameWithType(AdsWrapper.AD_TYPE_REWARDEDVIDEO));
        assertNull(AdsWrapper.getAdNameWithType(-1));

        Hashtable<String, String> ads = new Hashtable<String, String>();
        ads.put("adsKey", "ad-key-1");
        Wrapper.getPluginInfo().put("com.example.AdsPlugin", ads);
        // Returns the plugin's adsKey, and null once the plugin is removed.
        assertEquals("ad-key-1", AdsWrapper.getAdsInformation("com.example.AdsPlugin"));
        Wrapper.getPluginInfo().remove("com.example.AdsPlugin");
        assertNull(AdsWrapper.getAdsInformation("com.example.AdsPlugin"));

        // Indexed by the position value, so the array lists the gravity for POS_CENTER first and
        // for POS_BOTTOM_RIGHT last.
        int[] gravity = { Gravity.CENTER, Gravity.TOP, Gravity.LEFT | Gravity.TOP, Gravity.TOP | Gravity.RIGHT,
                Gravity.BOTTOM, Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM };
        for (int position = AdsWrapper.POS_CENTER; position <= AdsWrapper.POS_BOTTOM_RIGHT; position++) {
            View ad = new View(game);
            AdsWrapper.addAdView(game.getWindowManager(), ad, position);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) ad.getLayoutParams();
            assertEquals(gravity[position], params.gravity);
            // Each ad view is added as an application panel that cannot take focus, and addAdView
            // attaches it, so it has a parent.
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
            assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
            assertTrue(ad.getParent() != null);
        }
    }

    @Test
    public void adTrackingPluginIsCreatedAndLogsEachCall() {
        Context game = game().get();
        NativeInvoker.loadAdTrackingPlugin(AdTrackingDebug.class.getName());
        // Loading the ad-tracking plugin logs a createPlugin event with kind 128.
        assertTrue(logs("Statistics").contains("createPlugin(" + AdTrackingDebug.class.getName() + ",128)"));

        AdTrackingDebug tracking = new AdTrackingDebug(game);
        tracking.trackEvent("levelUp");
        tracking.onRegister("000116");
        assertTrue(tracking.isFunctionSupported("onLevelUp"));
        // The debug plugin supports onLevelUp but not startSession.
        assertFalse(tracking.isFunctionSupported("startSession"));
        assertEquals("2.2.5", tracking.getPluginVersion());
        // Each call writes name(arguments) followed by "invoked!" under the AnalyticsDebug tag.
        assertTrue(logs("AnalyticsDebug").containsAll(Arrays.asList("trackEvent(levelUp)invoked!",
                "onRegister(000116)invoked!", "isFunctionSupported(onLevelUp)invoked!")));
    }
}
