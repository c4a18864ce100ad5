/*
 * Exercises SylarixNotifications and NotificationReceiver. Local entries are stored as a JSON
 * array under __NOTIFICATIONS__, and one AlarmManager alarm is armed for the earliest entry; the
 * receiver shows due entries, records the last one and arms the next. Push bundles go through
 * processPushMessage, which filters them by switches in preferences, spaces them by
 * RemoteNotificationDelay, drops repeats and reports them to the engine, while warnings get one
 * slot per tag. setUp clears the cached preferences, the Engine record and every notification.
 * fire() waits real time and sends the alarm's PendingIntent, and idle() advances the main looper
 * so that delayed pushes run.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sylarix.engine.Engine;
import com.sylarix.host.Start;
import com.sylarix.township.R;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.sylarix.township.cyledor.CyleDorLuancher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SylarixNotificationsTest {
    /**
     * The text is long enough that the receiver shows it in big-text style, unlike the short texts
     * checked later.
     */
    private static final String LONG_TEXT = "Your crops are ready, come back to the farm and harvest them!";
    /**
     * The counter is static across tests because the duplicate filter's lastShownMessages map is
     * static too, and a fresh suffix keeps earlier texts from suppressing a push.
     */
    private static int unique = 0;
    private Application app;
    private ShadowNotificationManager tray;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Sylarix keeps the preferences it first opened (an earlier test's files) in a static; in
        // one process they are the app's default preferences, which here are this test's.
        Field kept = Sylarix.class.getDeclaredField("mPreferences");
        kept.setAccessible(true);
        kept.set(null, null);
        Engine.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Clears stored entries, the alarm, the tray and any push still queued from an earlier
        // test.
        SylarixNotifications.removeAllNotifications();
    }

    private static SharedPreferences prefs() {
        return Sylarix.getPreferences();
    }

    private static JSONArray stored() throws Exception {
        // new JSONArray throws on the empty default, so this is read only after code that writes
        // the array has run.
        return new JSONArray(prefs().getString("__NOTIFICATIONS__", ""));
    }

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within ms on the fake clock; queued pushes are
        // posted with delays and appear only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The alarm goes off: wall-clock time reaches it and the system sends its broadcast. */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        // Sleeps 1 ms past the trigger, for example 1001 ms for an alarm 1000 ms ahead, so that
        // wall-clock time has passed the entry's time when the broadcast arrives.
        Thread.sleep(Math.max(0, alarm.getTriggerAtMs() - System.currentTimeMillis() + 1));
        alarm.operation.send();
        // Idling delivers the broadcast to NotificationReceiver.
        idle(0);
    }

    private static String text(Notification n) {
        // Null-safe, so a missing notification compares as null.
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private static void drawFrame(SylarixActivity game) {
        SylarixRenderer renderer = game.getGLView().getRenderer();
        // A surface size is set before the frame; tests check a push's engine call only after this
        // frame is drawn.
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
    }

    private static Bundle swrve(String text, String payload) {
        // The _p key marks the push type this helper builds, text is the shown message and the
        // payload goes to the engine.
        Bundle b = new Bundle();
        b.putString("_p", "1");
        b.putString("text", text);
        b.putString("payload", payload);
        return b;
    }

    private static String fresh(String text) {
        // For example, the third call with "Gift" returns "Gift #3".
        return text + " #" + (++unique);
    }

    @Test
    public void scheduleStoresFutureEntriesAndArmsTheEarliest() throws Exception {
        // before and after bound the wall-clock time at which the entries were made.
        long before = System.currentTimeMillis();
        SylarixNotifications.addLocalNotification("Harvest", 120, "Bell", "crops");
        SylarixNotifications.addLocalNotification("Train", 60, "", "train");
        // A negative delay is already in the past, so this entry is not stored.
        SylarixNotifications.addLocalNotification("Too late", -60, "", "old");
        long after = System.currentTimeMillis();
        SylarixNotifications.scheduleLocalNotifications();

        JSONArray saved = stored();
        assertEquals(2, saved.length());
        // Entries keep their insertion order, and the sound name is stored in lower case.
        assertEquals("bell", saved.getJSONObject(0).getString("sound"));
        long harvest = saved.getJSONObject(0).getLong("time");
        // Times are in milliseconds, so 120 s becomes now + 120000.
        assertTrue(harvest >= before + 120000 && harvest <= after + 120000);
        // Only one alarm is armed, aimed at NotificationReceiver, for the earliest entry, which is
        // the 60 s one at index 1.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(saved.getJSONObject(1).getLong("time"), alarm.getTriggerAtMs());
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmShowsDueEntriesRecordsThemAndArmsTheNext() throws Exception {
        // This entry is due in 1 s, so fire() waits about a second; the 600 s entry must be left
        // to be armed next.
        SylarixNotifications.addLocalNotification(LONG_TEXT, 1, "default", "crops");
        SylarixNotifications.addLocalNotification("Train", 600, "", "train");
        SylarixNotifications.scheduleLocalNotifications();
        long trainTime = stored().getJSONObject(1).getLong("time");
        fire(alarms.getNextScheduledAlarm());

        Notification n = tray.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL);
        assertEquals(1, tray.size());
        // The title is the app name, the long text goes into big text, and the notification has
        // the app's small icon and a large icon.
        assertEquals("Township", shadowOf(n).getContentTitle().toString());
        assertEquals(LONG_TEXT, shadowOf(n).getBigText().toString());
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CyleDorLuancher.class.getName(), tap.getComponent().getClassName());
        assertEquals("township://go/notification?type=10&id=crops", tap.getDataString());

        JSONObject last = new JSONObject(SylarixNotifications.getLastLocalNotificationData());
        assertEquals("crops", last.getString("eventId"));
        // The last-shown record stores its time in seconds, hence the division by 1000 and the 1 s
        // tolerance, and touched stays false until a tap.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - last.getLong("time")) <= 1);
        assertFalse(last.getBoolean("touched"));
        // The shown entry is removed, and the alarm moves to the remaining one.
        assertEquals(1, stored().length());
        assertEquals(trainTime, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void tapOpensTheGameThroughTheLauncherAndMarksTheNotificationTouched() throws Exception {
        SylarixNotifications.NotificationData data = new SylarixNotifications.NotificationData();
        data.message = "Train";
        data.eventId = "train";
        // The notification is shown directly, with nothing stored or armed, so only the tap path
        // is tested.
        NotificationReceiver.showNotification(app, data, NotificationReceiver.NOTIFICATION_MODE_LOCAL);
        tray.getNotification(NotificationReceiver.NOTIFICATION_MODE_LOCAL).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();

        Start.setNetwork("wifi");
        CyleDorLuancher launcher = Robolectric.buildActivity(CyleDorLuancher.class, tap).setup().get();
        idle(0);
        // The game opened from the launcher's forwarded intent marks the last record as touched.
        ActivityController<CyleDorActivity> game =
                Robolectric.buildActivity(CyleDorActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        JSONObject last = new JSONObject(SylarixNotifications.getLastLocalNotificationData());
        assertEquals("train", last.getString("eventId"));
        assertTrue(last.getBoolean("touched"));
        // The activity is torn down so that no game stays created for the next test.
        game.pause().stop().destroy();
    }

    @Test
    public void pushReachesTheEngineAndTheTrayWhileTheGameIsAway() {
        // Paused and stopped, the game counts as away, so the engine gets the payload with false
        // and the tray gets the text.
        ActivityController<CyleDorActivity> game = Robolectric.buildActivity(CyleDorActivity.class).setup().pause().stop();
        String text = fresh("A gift from your friend");
        SylarixNotifications.processPushMessage(swrve(text, "{\"friendId\":\"f1\"}"));
        drawFrame(game.get());

        assertEquals("[SylarixNotifications.nativeProcessNotification[{\"friendId\":\"f1\"}, false]]",
                Engine.calls("SylarixNotifications.nativeProcessNotification").toString());
        assertEquals(text, text(tray.getNotification(NotificationReceiver.NOTIFICATION_MODE_REMOTE)));
        game.destroy();
    }

    @Test
    public void nothingIsShownWhileTheGameIsOnScreen() throws Exception {
        // Resumed and idled, the game is on screen, so the engine gets an empty payload with true
        // and nothing goes to the tray.
        ActivityController<CyleDorActivity> game = Robolectric.buildActivity(CyleDorActivity.class).setup();
        idle(0);
        SylarixNotifications.processPushMessage(swrve(fresh("Hello"), ""));
        drawFrame(game.get());
        assertEquals("[SylarixNotifications.nativeProcessNotification[, true]]",
                Engine.calls("SylarixNotifications.nativeProcessNotification").toString());

        SylarixNotifications.addLocalNotification("Train", 1, "", "train");
        SylarixNotifications.scheduleLocalNotifications();
        // A local alarm while the game is on screen shows nothing, yet the due entry is still
        // removed from storage.
        fire(alarms.getNextScheduledAlarm());
        assertEquals(0, tray.size());
        assertEquals(0, stored().length());
        game.pause().stop().destroy();
    }

    @Test
    public void warningsUseOneSlotPerTagAndAreRemovedTogether() {
        ActivityController<CyleDorActivity> game = Robolectric.buildActivity(CyleDorActivity.class).setup();
        // ShowUserAlert with the date tag goes through the same warning path and is marked
        // CATEGORY_ERROR.
        Sylarix.ShowUserAlert("Date", "Check the date", SylarixNotifications.TAG_DATE_WARN);
        SylarixNotifications.showWarnNotification("Space", "Free some space", SylarixNotifications.TAG_FREESPACE_WARN);
        SylarixNotifications.showWarnNotification("Odd", "Unknown tag", "otherWarn");
        SylarixNotifications.showWarnNotification("Plain", "No tag", null);

        // Each known tag posts under its own notification tag, an unknown tag falls back to
        // defaultWarn and a null tag posts with no tag, all under id 12.
        Notification date = tray.getNotification("dateWarn", NotificationReceiver.NOTIFICATION_MODE_WARN);
        assertEquals("Date", shadowOf(date).getContentTitle().toString());
        assertEquals(Notification.CATEGORY_ERROR, date.category);
        assertEquals("Free some space", text(tray.getNotification("freeSpace", 12)));
        assertEquals("Unknown tag", text(tray.getNotification("defaultWarn", 12)));
        assertEquals("No tag", text(tray.getNotification(12)));
        assertEquals(4, tray.size());

        // Bringing the game to the front removes all four warnings.
        game.pause().resume(); // the game screen comes to the front
        assertEquals(0, tray.size());
        game.pause().stop().destroy();
    }

    @Test
    public void removeAllClearsEntriesAlarmTrayAndRemoteQueue() throws Exception {
        SylarixNotifications.addLocalNotification("Train", 60, "", "train");
        SylarixNotifications.scheduleLocalNotifications();
        // Covers every source: a stored entry with its alarm, a processed local event, one push
        // shown and one push left queued.
        SylarixNotifications.processLocalNotification("crops");
        SylarixNotifications.processPushMessage(swrve(fresh("First"), ""));
        SylarixNotifications.processPushMessage(swrve(fresh("Queued"), ""));

        SylarixNotifications.removeAllNotifications();
        // Ten seconds of looper time would release a queued push, so an empty tray shows that the
        // queue was dropped.
        idle(10000);
        assertFalse(prefs().contains("__NOTIFICATIONS__"));
        assertEquals("", SylarixNotifications.getLastLocalNotificationData());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, tray.size());
        // Scheduling after removal writes an empty array, so nothing added before the removal
        // survives.
        SylarixNotifications.scheduleLocalNotifications();
        assertEquals(0, stored().length());
    }

    @Test
    public void notificationStateFollowsTheSystemSetting() {
        // The state mirrors whether the system allows notifications.
        assertTrue(SylarixNotifications.getNotificationState());
        tray.setNotificationsEnabled(false);
        assertFalse(SylarixNotifications.getNotificationState());
    }

    /**
     * Shows one remote notification directly and returns what the tray holds under the remote id.
     */
    private Notification shown(String sound, String text) {
        SylarixNotifications.NotificationData data = new SylarixNotifications.NotificationData();
        data.message = text;
        data.sound = sound;
        NotificationReceiver.showNotification(app, data, NotificationReceiver.NOTIFICATION_MODE_REMOTE);
        return tray.getNotification(NotificationReceiver.NOTIFICATION_MODE_REMOTE);
    }

    @Test
    public void soundValuesAndShortTexts() {
        // An empty or "default" sound uses the default sound, and a short text gets no big text.
        assertEquals(Notification.DEFAULT_SOUND, shown("", "Short").defaults);
        assertNull(shadowOf(tray.getNotification(11)).getBigText());
        assertEquals(Notification.DEFAULT_SOUND, shown("default", "Short").defaults);
        // "none" leaves only vibration and no sound URI. Any other name, like "bell", vibrates and
        // plays the raw resource of that name from this package, so that resource must exist.
        Notification none = shown("none", "Short");
        assertEquals(Notification.DEFAULT_VIBRATE, none.defaults);
        assertNull(none.sound);
        Notification bell = shown("bell", "Short");
        assertEquals(Notification.DEFAULT_VIBRATE, bell.defaults);
        assertEquals(Uri.parse("android.resource://com.sylarix.township/raw/bell"), bell.sound);
        assertNotEquals(0, app.getResources().getIdentifier("bell", "raw", app.getPackageName()));
    }

    @Test
    public void pushTypesFollowTheirSwitches() {
        // A delay of 0 lets each push show on idle(0), so pushed() can read it at once; these
        // preferences belong to this test only.
        prefs().edit().putInt("RemoteNotificationDelay", 0).commit();
        // _p pushes are dropped while their switch is false, and pw_msg pushes stay off until
        // their own switch is set, then show their title.
        prefs().edit().putBoolean("_SwrvePush_", false).commit();
        assertNull(pushed(swrve(fresh("Swrve off"), "")));
        Bundle woosh = new Bundle();
        woosh.putString("pw_msg", "1");
        woosh.putString("title", fresh("Woosh"));
        assertNull(pushed(woosh));
        prefs().edit().putBoolean("_PushWoosh_", true).commit();
        assertEquals(woosh.getString("title"), pushed(woosh));

        // An origin push with an issue id shows a fixed support text and raises its counter key by
        // one.
        Bundle help = new Bundle();
        help.putString("origin", "helpshift");
        help.putString("issue_id", "7");
        int count = prefs().getInt("HelpShiftNotifCount", 0);
        assertEquals("Customer support replied to your ticket", pushed(help));
        assertEquals(count + 1, prefs().getInt("HelpShiftNotifCount", 0));
        // Bundles that carry neither recognised marker are ignored, even when they have a text.
        for (String key : new String[] { "af-uinstall-tracking", "other" }) {
            Bundle b = new Bundle();
            b.putString(key, "1");
            b.putString("text", fresh("Ignored"));
            assertNull(pushed(b));
        }
    }

    /**
     * Cancels everything first, so a null result means this push showed nothing, not that an
     * earlier notification was read.
     */
    private String pushed(Bundle push) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        SylarixNotifications.processPushMessage(push);
        idle(0);
        return text(tray.getNotification(NotificationReceiver.NOTIFICATION_MODE_REMOTE));
    }

    @Test
    public void pushesAreSpacedByTheRemoteDelay() {
        // With the default delay, the second push follows the first after 5000 ms, so at 4900 ms
        // the first is still shown.
        String first = fresh("First"), second = fresh("Second");
        SylarixNotifications.processPushMessage(swrve(first, ""));
        SylarixNotifications.processPushMessage(swrve(second, ""));
        idle(4900);
        assertEquals(first, text(tray.getNotification(11)));
        idle(100);
        assertEquals(second, text(tray.getNotification(11)));

        // A RemoteNotificationDelay of 1 shortens the spacing, so the fourth push is up within
        // 1000 ms; removeAll first empties the queue left from above.
        prefs().edit().putInt("RemoteNotificationDelay", 1).commit();
        SylarixNotifications.removeAllNotifications();
        SylarixNotifications.processPushMessage(swrve(fresh("Third"), ""));
        String fourth = fresh("Fourth");
        SylarixNotifications.processPushMessage(swrve(fourth, ""));
        idle(1000);
        assertEquals(fourth, text(tray.getNotification(11)));
    }

    @Test
    public void aRepeatedPushFromTheSameFriendIsShownOnce() {
        String text = fresh("Gift");
        // The same text with the same friendId is shown only once, and the 10 s idles let the
        // spacing pass so that only the repeat filter blocks it.
        assertEquals(text, pushed(swrve(text, "{\"friendId\":\"f1\"}")));
        idle(10000);
        assertNull(pushed(swrve(text, "{\"friendId\":\"f1\"}")));
        idle(10000);
        // The repeat is dropped, not delayed, so nothing appears later.
        assertNull(text(tray.getNotification(11)));
        // A different friendId counts as a new message.
        assertEquals(text, pushed(swrve(text, "{\"friendId\":\"f2\"}")));
        // 300 s later the filter lets the same push through again
        Map<String, Long> shown = ReflectionHelpers.getStaticField(SylarixNotifications.class, "lastShownMessages");
        // Ages each stored stamp by 300 s, in nanoseconds, instead of waiting that long.
        shown.replaceAll((k, t) -> t - TimeUnit.SECONDS.toNanos(300));
        idle(10000);
        assertEquals(text, pushed(swrve(text, "{\"friendId\":\"f1\"}")));
    }

    @Test
    public void alarmWithoutStoredEntriesShowsNothing() throws Exception {
        // An alarm broadcast with nothing stored writes an empty array, arms nothing and records
        // no last notification.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        idle(0);
        assertEquals(0, tray.size());
        assertEquals(0, stored().length());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("", SylarixNotifications.getLastLocalNotificationData());
    }
}
