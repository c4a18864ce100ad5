/*
 * Drives SylarixMarketing's mail, SMS, link, report, asset, web-page and survey helpers against a
 * CyleDorActivity started by GameScreen.start, and checks the intents, toasts, views and engine
 * calls they produce. The helpers post their work, so started() idles the main looper before it
 * takes the next started activity, and it returns null when nothing was started. Engine calls such
 * as nativeDisableInput and nativeOnWebFragmentHided are checked after render(). Canned engine
 * texts come from Engine.answers, and tearDown drops the preference keys that the report test
 * writes.
 */
package com.sylarix.lib;

import static com.sylarix.lib.GameScreen.idle;
import static com.sylarix.lib.GameScreen.render;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sylarix.engine.Engine;
import com.sylarix.host.SurveyServer;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SylarixMarketingTest {
    private CyleDorActivity game;

    @Before
    public void setUp() {
        // Clearing recorded calls and canned answers before the activity starts means the counts
        // below cover only this test.
        Engine.clear();
        game = GameScreen.start().get();
    }

    @After
    public void tearDown() {
        // These keys feed getReportMessage, and removing them keeps one test's report fields out
        // of the next.
        Sylarix.getPreferences().edit().remove("AmzSavedCityId").remove("LastExpectVideoAdNetwork").remove("GeoIpCountry").commit();
    }

    private Intent started() {
        // Idling first lets intents started from posted work reach the shadow.
        idle();
        return shadowOf(game).getNextStartedActivity();
    }

    private String opened() {
        // This throws if nothing was started, so it is used only where a page must open.
        return started().getDataString();
    }

    @Test
    public void mailsOpenTheMailChooserWithTheEngineTexts() {
        Engine.answers.put("EngineWrapper.nativeGetText", "Play <a href=\"x\">Township!</a> with us");
        SylarixMarketing.inviteByEMail();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The anchor in the engine text is replaced by its text and the game link, which gives the
        // expected body; the invite mail names no recipient.
        assertEquals("Play Township: http://links.example/sample_game with us", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each letter type fills EXTRA_EMAIL with its own single address.
        SylarixMarketing.showBetaActionLetter();
        assertArrayEquals(new String[] {"beta@mail.example"}, started().getStringArrayExtra(Intent.EXTRA_EMAIL));
        SylarixMarketing.subscribeForNewsletter();
        assertArrayEquals(new String[] {"news@mail.example"}, started().getStringArrayExtra(Intent.EXTRA_EMAIL));
        SylarixMarketing.reportIssue();
        mail = started();
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The issue report body carries the report text, including its game line.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Game: Township Cyledor"));
    }

    @Test
    public void aMailThatCannotBeSentToastsAndGivesInputBack() {
        // checkActivities(true) makes startActivity fail when nothing resolves the mail intent, so
        // the helper takes its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SylarixMarketing.showInvitationLetter("S1");
        assertNull(started());
        // The toast shows the title text, and once a frame renders, input is given back to the
        // engine with false.
        assertEquals("CannotSendMailTitle", ShadowToast.getTextOfLatestToast());
        render();
        assertEquals("[Sylarix.nativeDisableInput[false]]", Engine.calls("Sylarix.nativeDisableInput").toString());
    }

    @Test
    public void smsInviteNeedsAnSmsApp() {
        Engine.answers.put("EngineWrapper.nativeGetText", "Get it: http://links.example/sample_game_ios");
        // No activity handles the SMS view type yet, so the check is false and the invite starts
        // nothing.
        assertFalse(SylarixMarketing.isSmsAvailable());
        SylarixMarketing.inviteBySms();
        assertNull(started());

        // Registers an activity for ACTION_VIEW with the default category and the mms-sms type,
        // which is the match isSmsAvailable needs.
        ComponentName sms = new ComponentName("org.sms.example", "org.sms.example.Compose");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("vnd.android-dir/mms-sms");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(sms, filter);
        assertTrue(SylarixMarketing.isSmsAvailable());
        SylarixMarketing.inviteBySms();
        // The sms_body carries the engine text with its link rewritten as shown.
        assertEquals("Get it: http://links.example/sample_game", started().getStringExtra("sms_body"));
    }

    @Test
    public void pagesOpenInTheirAppOrInTheBrowser() throws Exception {
        // With no apps installed, every page opens as its web URL, and rateGame falls back to its
        // second, web URL.
        SylarixMarketing.goToFacebookPage();
        assertEquals("https://social.example/sample_game", opened());
        SylarixMarketing.goToTwitterPage();
        assertEquals("https://twitter.example/sample_game", opened());
        SylarixMarketing.goToInstagramPage();
        assertEquals("https://photos.example/sample_game", opened());
        SylarixMarketing.goToForumPage();
        assertEquals("https://forum.example/sample_game", opened());
        SylarixMarketing.rateGame("market://details?id=sample", "https://store.example/sample");
        assertEquals("https://store.example/sample", opened());

        // Once the package that goToTwitterPage looks for is installed, the helper opens the app
        // URI instead.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(game.getPackageManager()).installPackage(twitter);
        SylarixMarketing.goToTwitterPage();
        assertEquals("twitter://user?screen_name=sample_game", opened());

        // When the package has a launcher activity, tryOpenPackage starts that activity and does
        // not use the fallback URL.
        ComponentName other = new ComponentName("org.other.game", "org.other.game.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(other, main);
        SylarixMarketing.tryOpenPackage("org.other.game", "https://store.example/other");
        assertEquals(other, started().getComponent());

        // A null URL starts nothing; after a frame, exactly one nativeDisableInput call is
        // recorded.
        SylarixMarketing.openUrl(null);
        assertNull(started());
        render();
        assertEquals(1, Engine.calls("Sylarix.nativeDisableInput").size());
    }

    @Test
    public void reportCarriesPlayerDeviceAndSpendInfo() {
        // apply() updates the in-memory preferences at once, so getReportMessage reads these
        // values right away.
        Sylarix.getPreferences().edit().putString("AmzSavedCityId", "city42").putString("LastExpectVideoAdNetwork", "StandIn")
                .putInt("HaveAntiAdware", 1).putString("GeoIpCountry", "DE").apply();
        // With a nonzero IAP sum and 3 days, the '$' marks get '!' around them and the Spend3 and
        // Newbies_Unknown lines appear. VideoInfo joins the saved ad network, adblck with the
        // HaveAntiAdware value, and the saved country.
        Engine.answers.put("Sylarix.nativeGameInfoIsLoaded", true);
        Engine.answers.put("Sylarix.nativeGetIapSum", 150);
        Engine.answers.put("Sylarix.nativeGetDaysEnteredGame", 3);
        Engine.answers.put("EngineWrapper.nativeGetText", "spent $ so far $");
        String report = SylarixMarketing.getReportMessage();
        assertTrue(report, report.startsWith("<p>spent !$ so far $!<br>Game: Township Cyledor<br>"));
        assertTrue(report, report.contains("DB ID: city42<br>"));
        assertTrue(report, report.contains("VideoInfo: StandIn,adblck1,DE<br>"));
        assertTrue(report, report.contains("<br/>Spend3<br>Newbies_Unknown<br>-----<br>"));

        // With a sum of 0 and 12 days, the text stays unmarked and the report ends right after its
        // '-----' line, with no spend lines.
        Engine.answers.put("Sylarix.nativeGetIapSum", 0);
        Engine.answers.put("Sylarix.nativeGetDaysEnteredGame", 12);
        report = SylarixMarketing.getReportMessage();
        assertTrue(report, report.startsWith("<p>spent $ so far $<br>Game:") && report.endsWith("<br/>-----<br>"));
    }

    @Test
    public void assetTextIsReadForMailBodies() {
        // The lines of the ver_info asset are joined with <br/> by default. Passing false keeps
        // the newlines, and a missing asset yields an empty string.
        assertEquals("Build: local<br/>Branch: market<br/>Native: engine stand-in (stubs/native)<br/>",
                SylarixMarketing.readAssetsTextFile("ver_info"));
        assertTrue(SylarixMarketing.readAssetsTextFile("ver_info", false).startsWith("Build: local\n"));
        assertEquals("", SylarixMarketing.readAssetsTextFile("missing"));
    }

    @Test
    public void webPageShowsOverTheGameAndTellsTheTokenWhenClosed() {
        // The web view is added as the top child of the game's parent frame.
        SylarixMarketing.openUrlInWebFragment("https://sign-in.example/authorize");
        idle();
        FrameLayout frame = game.GetParentFramelayout();
        WebView page = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("https://sign-in.example/authorize", shadowOf(page).getLastLoadedUrl());
        // With two history entries, back goes back inside the page and the view stays in place.
        shadowOf(page).pushEntryToHistory("https://sign-in.example/authorize");
        shadowOf(page).pushEntryToHistory("https://sign-in.example/terms");

        game.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(frame, page.getParent());
        // After a page with an access_token fragment finishes loading, back removes the view
        // without finishing the activity, and after a frame the token value reaches the engine.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://sign-in.example/blank.html#access_token=T0K&expires_in=0");
        game.onBackPressed();
        assertNull(page.getParent());
        assertFalse(game.isFinishing());
        render();
        assertEquals("[SylarixMarketing.nativeOnWebFragmentHided[T0K]]", Engine.calls("SylarixMarketing.nativeOnWebFragmentHided").toString());
    }

    @Test
    public void surveyRespondentsComeFromTheSurveyServer() throws Exception {
        // The server is started with the key and token that the request sends, and the respondents
        // are added out of order.
        SurveyServer server = SurveyServer.start("key1", "token1");
        try {
            server.addRespondent("s7", "r2", "player2", "completed", "2026-03-02 10:00:00");
            server.addRespondent("s7", "r1", "player1", "partial", "2026-03-01 10:00:00");
            SylarixMarketing.surveyGetRespondentList("s7", "key1", "token1");
            String call = GameScreen.await("SylarixMarketing.nativeOnGetRespondentList").get(0);
            // A recorded call reads as name[args], so the text between the first '[' and the final
            // ']' is the JSON reply.
            JSONObject reply = new JSONObject(call.substring(call.indexOf('[') + 1, call.length() - 1));
            JSONArray list = reply.getJSONObject("data").getJSONArray("respondents");
            assertEquals(0, reply.getInt("status"));
            // Each respondent keeps only its id, custom id and status, and r1 comes first even
            // though it was added second.
            assertEquals("{\"respondent_id\":\"r1\",\"custom_id\":\"player1\",\"status\":\"partial\"}", list.get(0).toString());
            assertEquals("r2", list.getJSONObject(1).getString("respondent_id"));
        } finally {
            // Stopping the server in finally releases it even when an assertion fails.
            server.stop();
        }
    }
}
