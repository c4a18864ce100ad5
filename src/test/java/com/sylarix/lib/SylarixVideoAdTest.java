package com.sylarix.lib;

import static com.sylarix.lib.GameScreen.await;
import static com.sylarix.lib.GameScreen.idle;
import static com.sylarix.lib.GameScreen.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.engine.Engine;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.sylarix.township.lib.Util;
import com.videoads.StandInAdNetwork;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SylarixVideoAdTest {
    /**
     * The network's name serves both as the service name passed to `SylarixVideoAd` and as the
     * prefix of its per-network preference keys, such as `InitVideoAdOnCreate` and
     * `VideoAdLogEnabled`.
     */
    private static final String NET = StandInAdNetwork.NAME;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Engine.clear();
        prefs = Sylarix.getPreferences();
        // The Android ID is pinned to a fixed value so the first test can compute what the
        // `{{{aid}}}` and `{{{aid_md5}}}` placeholders expand to.
        Settings.Secure.putString(Sylarix.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c"); // the device's
    }

    @After
    public void tearDown() {
        // `commit` writes synchronously, so the removals are done before the next test reads the
        // same preferences.
        prefs.edit().remove("GeoIp").remove("VideoAdStartTimeout").remove("AdBlockerCheckEnabled").remove(NET + "InitVideoAdOnCreate")
                .remove(NET + "VideoAdLogEnabled").remove(NET + "VideoAdDebugModeEnabled").commit();
    }

    private static void fill(String tag) {
        // The answer to `nativeGetVastTag` is the tag the network fills from. `idle` drains the
        // main looper so `hasVideo` reflects the request once this returns.
        Engine.answers.put("SylarixVideoAd.nativeGetVastTag", tag);
        SylarixVideoAd.requestVideo(NET, "reward");
        idle();
    }

    private static CyleDorActivity readyToPlay() {
        // Order matters here: the service must be initialised and filled before `display`, because
        // displaying with no fill fails at once, as the second test shows. Waiting `START_MS` lets
        // the ad actually start.
        CyleDorActivity game = GameScreen.start().get();
        SylarixVideoAd.initServiceByName(NET, NET);
        idle();
        fill("https://ads.example/vast");
        SylarixVideoAd.display(NET, "reward");
        idleFor(StandInAdNetwork.START_MS);
        return game;
    }

    private static TextView shownAd(CyleDorActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void aNetworkInitializedByNameFillsFromTheVastTagAndPlays() throws Exception {
        CyleDorActivity game = GameScreen.start().get();
        assertArrayEquals(new String[] {NET}, SylarixVideoAd.getServices());
        assertFalse(SylarixVideoAd.serviceWasInitialized(NET));
        SylarixVideoAd.initServiceByName(NET, NET);
        idle();
        assertTrue(SylarixVideoAd.serviceWasInitialized(NET));
        // `await` returns the recorded calls for that name; the single entry carries the network
        // name as its argument.
        assertEquals("[SylarixVideoAd.nativeOnInitService[StandIn]]", await("SylarixVideoAd.nativeOnInitService").toString());

        SylarixVideoAd.requestVideo(NET, "reward");
        idle();
        // A request made while no VAST tag is answered leaves the placement without a video; only
        // the `fill` below makes `hasVideo` true.
        assertFalse(SylarixVideoAd.hasVideo(NET, "reward"));
        prefs.edit().putString("GeoIp", "10.1.2.3").apply();
        fill("https://ads.example/vast?w={{{screen_width}}}&amp;m={{{model}}}{{{add_ip}}}&aid={{{aid_md5}}}&id={{{aid}}}");
        assertTrue(SylarixVideoAd.hasVideo(NET, "reward"));

        SylarixVideoAd.display(NET, "reward");
        idle();
        assertTrue(SylarixVideoAd.onScreen());
        // The ad view exists only after `START_MS`; before that, `onScreen` is already true but
        // `shownAd` would not find the ad.
        idleFor(StandInAdNetwork.START_MS);
        TextView ad = shownAd(game);
        assertEquals("https://ads.example/vast?w=" + game.getResources().getDisplayMetrics().widthPixels
                + "&m=" + URLEncoder.encode(Build.MODEL, "utf-8") + "&ip=10.1.2.3&aid=" + Util.getMD5("9774d56d682e549c") + "&id=9774d56d682e549c", ad.getText().toString());
        assertEquals(1, await("SylarixVideoAd.nativeOnVideoAdWatch").size());
        ad.performClick();
        // The extra 5000 ms beyond `PLAY_MS` gives playback room to end. One watch, one click, one
        // finish and one reward are expected, with no failure, and the placement's video is used
        // up.
        idleFor(StandInAdNetwork.PLAY_MS + 5000);
        assertNull(ad.getParent());
        assertFalse(SylarixVideoAd.onScreen());
        assertEquals(1, await("SylarixVideoAd.nativeOnVideoAdFinishPlay").size());
        assertEquals(1, Engine.calls("SylarixVideoAd.nativeOnVideoAdReward").size());
        assertEquals(1, Engine.calls("SylarixVideoAd.nativeOnVideoAdClicked").size());
        assertEquals(0, Engine.calls("SylarixVideoAd.nativeOnVideoAdFailed").size());
        assertFalse(SylarixVideoAd.hasVideo(NET, "reward"));
    }

    @Test
    public void anAdWithoutVideoOrThatDoesNotStartInTimeFails() throws Exception {
        GameScreen.start();
        SylarixVideoAd.initServiceByName(NET, NET);
        idle();
        // Displaying with no fill reports a failure, and it still reports a finish-play, so the
        // game always gets the closing callback.
        SylarixVideoAd.display(NET, "reward");
        idle();
        assertEquals("[SylarixVideoAd.nativeOnVideoAdFailed[StandIn]]", await("SylarixVideoAd.nativeOnVideoAdFailed").toString());
        assertEquals(1, Engine.calls("SylarixVideoAd.nativeOnVideoAdFinishPlay").size());

        prefs.edit().putInt("VideoAdStartTimeout", StandInAdNetwork.START_MS / 2).apply();
        fill("https://ads.example/vast");
        SylarixVideoAd.display(NET, "reward");
        idle();
        assertTrue(SylarixVideoAd.onScreen());
        idleFor(StandInAdNetwork.START_MS / 2);
        assertFalse(SylarixVideoAd.onScreen());
        // The second failure and finish-play are counted only after a frame is rendered.
        GameScreen.render();
        assertEquals(2, Engine.calls("SylarixVideoAd.nativeOnVideoAdFailed").size());
        assertEquals(2, Engine.calls("SylarixVideoAd.nativeOnVideoAdFinishPlay").size());
    }

    @Test
    public void backCancelsThePlayingAdAndStaysInTheGame() throws Exception {
        CyleDorActivity game = readyToPlay();
        TextView ad = shownAd(game);
        // Back while the ad plays removes the ad view and reports a cancel and a finish but no
        // reward. The activity itself is not finishing.
        game.onBackPressed();
        assertNull(ad.getParent());
        assertFalse(game.isFinishing());
        assertEquals(1, await("SylarixVideoAd.nativeOnVideoAdCancelled").size());
        assertEquals(1, Engine.calls("SylarixVideoAd.nativeOnVideoAdFinishPlay").size());
        assertEquals(0, Engine.calls("SylarixVideoAd.nativeOnVideoAdReward").size());
    }

    @Test
    public void theGameScreenLifecycleReachesTheNetwork() throws Exception {
        // With this per-network preference set, starting the screen initialises the service
        // without any `initServiceByName` call.
        prefs.edit().putBoolean(NET + "InitVideoAdOnCreate", true).apply();
        ActivityController<CyleDorActivity> screen = GameScreen.start();
        assertTrue(SylarixVideoAd.serviceWasInitialized(NET));
        assertEquals(1, await("SylarixVideoAd.nativeOnInitService").size());

        fill("https://ads.example/vast");
        SylarixVideoAd.display(NET, "reward");
        idleFor(StandInAdNetwork.START_MS);
        // After a pause of `PLAY_MS` the ad is still on screen. Resuming hides the overlay once,
        // and the reward arrives only after another `PLAY_MS`.
        screen.pause();
        idleFor(StandInAdNetwork.PLAY_MS);
        assertTrue(SylarixVideoAd.onScreen());
        screen.resume();
        assertEquals(1, await("SylarixVideoAd.nativeHideOverlay").size());
        idleFor(StandInAdNetwork.PLAY_MS);
        assertEquals(1, await("SylarixVideoAd.nativeOnVideoAdReward").size());

        // Destroying the screen leaves the service uninitialised. With the preference removed, the
        // next start initialises it again only because the engine answers `true` to
        // `nativeShouldInitializeServiceOnStart`.
        screen.pause().stop().destroy();
        assertFalse(SylarixVideoAd.serviceWasInitialized(NET));
        prefs.edit().remove(NET + "InitVideoAdOnCreate").apply();
        Engine.answers.put("SylarixVideoAd.nativeShouldInitializeServiceOnStart", true);
        GameScreen.start();
        assertTrue(SylarixVideoAd.serviceWasInitialized(NET));
    }

    @Test
    public void antiAdwareCheckAndLaunchToastText() {
        // An installed ad-blocker package makes the start write `HaveAntiAdware` = 1. With
        // `AdBlockerCheckEnabled` false, the next start writes 0 despite the package. `finally`
        // takes the package out of the list even if an assertion fails.
        Sylarix.installedPackages.add("com.adguard.android");
        try {
            GameScreen.start();
            assertEquals(1, prefs.getInt("HaveAntiAdware", -1));
            prefs.edit().putBoolean("AdBlockerCheckEnabled", false).apply();
            GameScreen.start();
            assertEquals(0, prefs.getInt("HaveAntiAdware", -1));
        } finally {
            Sylarix.installedPackages.remove("com.adguard.android");
        }
        // With neither flag set the toast text is empty. Each enabled flag adds a line of its own,
        // both naming the network.
        assertEquals("", SylarixVideoAd.getLaunchToastMessage());
        prefs.edit().putBoolean(NET + "VideoAdLogEnabled", true).putBoolean(NET + "VideoAdDebugModeEnabled", true).apply();
        assertEquals("\nLog enabled: StandIn \nDebug mode enabled: StandIn ", SylarixVideoAd.getLaunchToastMessage());
    }
}
