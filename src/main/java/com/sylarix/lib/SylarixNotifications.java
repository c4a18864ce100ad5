/*
 * Queues local notifications as JSON objects with a wall-clock "time" in the static mNotif array,
 * keeps the still-future ones in shared preferences, and arms one AlarmManager alarm for the
 * earliest of them, which targets NotificationReceiver. Incoming push bundles are classified by
 * the keys they carry and dropped when the matching preference switch is off. Accepted pushes are
 * handed to native code on the render thread. A system notification is shown only when the
 * activity is not visible and the same friend/message pair was not shown in the last 300 seconds.
 * Remote notifications are spaced apart through nextRemoteNotifTime under notifLock, with later
 * ones posted to a main-looper Handler.
 */
package com.sylarix.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SylarixNotifications {
    /**
     * All string fields start empty rather than null, so callers can call isEmpty on them
     * directly; only showWarnNotification sets tag to null.
     */
    public static class NotificationData {
        public String message;
        public String sound;
        public String eventId;
        public String payload;
        public String title;
        public String tag;

        public NotificationData() {
            this.payload = "";
            this.message = "";
            this.sound = "";
            this.eventId = "";
            this.title = "";
            this.tag = "";
        }
    }

    /**
     * Holds the JSON array text of pending local notifications, written by putNotifications and
     * read back by getNotifications.
     */
    private static final String NOTIFICATION_KEY = "__NOTIFICATIONS__";
    /**
     * Holds the JSON record written by updateScheduledNotificationInfo and returned by
     * getLastLocalNotificationData.
     */
    private static final String LAST_NOTIFICATION_KEY = "__LAST_NOTIFICATION__";
    /**
     * In seconds: scheduleRemote multiplies it by 1000 and also uses it as the default of the
     * "RemoteNotificationDelay" preference, which is read in seconds too.
     */
    public static final int DEF_NOTIFICATION_DELAY_REMOTE = 5;
    /**
     * In-memory queue filled by addLocalNotification; it must already hold an array before that
     * call, and in this code it is assigned only in removeAllNotifications.
     */
    static JSONArray mNotif;
    public static final String TAG_DATE_WARN = "dateWarn";
    public static final String TAG_FREESPACE_WARN = "freeSpace";
    public static final String TAG_DEFAULT_WARN = "defaultWarn";
    /**
     * The accepted warning slots: showWarnNotification maps any other non-null tag to
     * TAG_DEFAULT_WARN, and removeAllWarnings cancels each slot.
     */
    private static final String[] WARN_TAGS = {TAG_DATE_WARN, TAG_FREESPACE_WARN, TAG_DEFAULT_WARN};
    final static String TAG = "Notifications";
    /**
     * Guards nextRemoteNotifTime and notifQueueHandler, which scheduleRemote and
     * removeAllNotifications both change.
     */
    private final static Object notifLock = new Object();
    private static Handler notifQueueHandler = null;
    /**
     * SystemClock.uptimeMillis value before which a remote notification is queued instead of
     * shown; 0 means the next one shows at once.
     */
    private static long nextRemoteNotifTime = 0;
    /**
     * Maps "friendId|message" to the System.nanoTime it was shown at; processPushMessage prunes it
     * on each push.
     */
    private static Map<String, Long> lastShownMessages = new HashMap<>();

    /**
     * Codes returned by detectPushType and switched on by extractPushData and processPushMessage.
     */
    static final int TYPE_UNKNOWN = 0;
    static final int TYPE_PARSE = 1;
    static final int TYPE_SWRVE = 2;
    static final int TYPE_WOOSH = 3;
    static final int TYPE_HELPSHIFT = 4;
    static final int TYPE_AFPING = 5;

    /**
     * tm is seconds from now, e.g. tm = 60 stores currentTimeMillis + 60000. The entry only joins
     * mNotif; nothing is saved or scheduled until scheduleLocalNotifications runs. snd must be
     * non-null because of toLowerCase, and a JSONException drops the entry silently.
     */
    public static void addLocalNotification(String msg, long tm, String snd, String eventId) {
        try {
            JSONObject notification = new JSONObject();
            msg = excludeEmoji(msg);
            notification.put("message", msg);
            notification.put("time", System.currentTimeMillis() + 1000 * tm);
            notification.put("sound", snd.toLowerCase());
            notification.put("eventId", eventId);
            mNotif.put(notification);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The keys are tested in a fixed order and the first match wins, so a bundle with both "_p"
     * and "pw_msg" is TYPE_SWRVE. When a "data" key is present but is not JSON with a parsePushId,
     * the result is TYPE_UNKNOWN without checking the later key.
     */
    private static int detectPushType(Bundle data) {
        if (!getBundleString(data, "_p", "").isEmpty()) {
            Log.d(TAG, "swrve push detected");
            return TYPE_SWRVE;
        } else if (!getBundleString(data, "pw_msg", "").isEmpty()) {
            Log.d(TAG, "pushwoosh push detected");
            return TYPE_WOOSH;
        } else if (getBundleString(data, "origin", "").equals("helpshift")) {
            Log.d(TAG, "helpshift push detected");
            return TYPE_HELPSHIFT;
        } else if (data.containsKey("data")) {
            String jdata = getBundleString(data, "data", "");
            try {
                JSONObject paramData = new JSONObject(jdata);
                if (!paramData.optString("parsePushId", "").isEmpty()) {
                    Log.d(TAG, "parse push detected");
                    return TYPE_PARSE;
                }
            } catch (JSONException e) {
                Log.d(TAG, "data parameter isn't json, skipping detection");
            }
        } else if (!getBundleString(data, "af-uinstall-tracking", "").isEmpty()){
            return TYPE_AFPING;
        }

        Log.d(TAG, "unknown push");
        return TYPE_UNKNOWN;
    }

    private static String excludeEmoji(String msg) {
        if (Sylarix.getVersionSDK() < Build.VERSION_CODES.LOLLIPOP_MR1) {
            //remove all emojis for android below API 22
            msg = EmojiParser.removeAllEmojis(msg);
        }
        return msg;
    }

    /**
     * A null input gives null. The stored "time" is not copied, and sound is lowercased.
     */
    public static NotificationData extractLocalNotification(JSONObject notif) {
        NotificationData result = new NotificationData();
        if(notif != null) {
            result.message = notif.optString("message", "");
            result.sound = notif.optString("sound", "").toLowerCase();
            result.eventId = notif.optString("eventId", "");
            result.payload = "";
        } else {
            Log.e(TAG, "Attempt to parse null local notification");
            result = null;
        }
        return result;
    }

    /**
     * Never returns null; types with nothing to read, such as TYPE_PARSE or TYPE_AFPING, yield an
     * all-empty object.
     */
    private static NotificationData extractPushData(Bundle data, int type) {
        NotificationData result = new NotificationData();
        switch (type) {
            case TYPE_PARSE:
                Log.w(TAG, "Parsing of Parse data skipped");
                break;
            case TYPE_SWRVE:
                result.payload = getBundleString(data, "payload", "");
                result.message = getBundleString(data, "text", "");
                result.sound = getBundleString(data, "sound", "");
                break;
            case TYPE_WOOSH:
                // The payload comes from the JSON in "u"; invalid JSON or a missing "payload"
                // member leaves it as an empty string.
                String paramU = getBundleString(data, "u", "");
                if (!paramU.isEmpty()) {
                    try {
                        JSONObject messageJson = new JSONObject(paramU);
                        result.payload = messageJson.optString("payload");
                    } catch (JSONException e) {
                        Log.d(TAG, "Invalid json data in u parameter");
                    }
                }
                result.message = getBundleString(data, "title", "");
                result.sound = getBundleString(data, "s", "");
                break;
            case TYPE_HELPSHIFT:
                // The title comes from the bundle with a literal fallback. The message is the
                // "notif_ticket_update" string, not text from the bundle. The payload is built
                // here as a JSON object holding type and issue_id.
                result.title = getBundleString(data, "app_name", "Township");
                result.message = Sylarix.getString("notif_ticket_update", "You got a reply from the customer support");
                try {
                    JSONObject fakeJson = new JSONObject();
                    fakeJson.put("type", "helpshift");
                    fakeJson.put("issue_id", getBundleString(data, "issue_id", ""));
                    result.payload = fakeJson.toString();
                } catch (JSONException e) {

                }
                break;
            case TYPE_AFPING:
                Log.d(TAG, "AF uninstall ping has no useful data for us");
                break;
            case TYPE_UNKNOWN:
            default:
                Log.w(TAG, "Data from unknown source ignored");
                break;
        }
        return result;
    }

    /**
     * Bundle.getString gives null for a missing key or a non-String value, and either case maps to
     * defaultValue.
     */
    private static String getBundleString(Bundle bundle, String key, String defaultValue) {
        String result = bundle.getString(key);
        return (result != null) ? result : defaultValue;
    }

    /**
     * commit writes synchronously, so the array is stored before the caller goes on to
     * scheduleNextLocal.
     */
    public static void putNotifications(Context context, JSONArray data) {
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        prefs.edit().putString(NOTIFICATION_KEY, data.toString()).commit();
    }

    protected static JSONArray getNotifications(Context context) {
        JSONArray result = null;
        // This always reads the default preferences, while putNotifications prefers
        // Sylarix.getPreferences, so both resolve to the same file only when those match.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing key passes null into JSONArray and fails, as does unparsable text; both
            // land in the catch, so the result is never null.
            result = new JSONArray(prefs.getString(NOTIFICATION_KEY, null));
        } catch (Exception e) {
            result = new JSONArray();
        }
        return result;
    }

    /**
     * Keeps only objects whose "time" is strictly after now; entries that are not objects or lack
     * a numeric time are dropped. Example: now = 1000 and times 900, 1000, 1100 keep only 1100. A
     * null input gives an empty array.
     */
    public static JSONArray getActualNotifications(JSONArray allNotifications) {
        JSONArray result = new JSONArray();
        if(allNotifications != null) {
            long now = System.currentTimeMillis();
            int len = allNotifications.length();
            for (int i = 0; i < len; i++) {
                JSONObject crt = allNotifications.optJSONObject(i);
                if(crt != null) {
                    try {
                        long time = crt.getLong("time");
                        if(time > now) {
                            result.put(crt);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * The complement of getActualNotifications: an entry whose time equals now counts as past
     * here.
     */
    public static List<NotificationData> getPastLocalNotifications(Context context) {
        JSONArray allNotifications = getNotifications(context);
        List<NotificationData> result = new ArrayList<>();
        if(allNotifications != null) {
            long now = System.currentTimeMillis();
            int len = allNotifications.length();
            for (int i = 0; i < len; i++) {
                JSONObject crt = allNotifications.optJSONObject(i);
                if(crt != null) {
                    try {
                        long time = crt.getLong("time");
                        if(time <= now) {
                            result.add(extractLocalNotification(crt));
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * The source is the persisted list, so only entries already saved are pruned and rescheduled.
     */
    public static void refreshLocalNotifications(Context context) {
        JSONArray data = getActualNotifications(getNotifications(context));
        putNotifications(context, data);
        scheduleNextLocal(context, data);
    }

    /**
     * The source is the in-memory mNotif, so the persisted list is replaced by mNotif's future
     * entries, and anything stored only in preferences is dropped.
     */
    public static void scheduleLocalNotifications() {
        Context context = Sylarix.getApplicationContext();
        JSONArray data = getActualNotifications(mNotif);
        putNotifications(context, data);
        scheduleNextLocal(context, data);
    }

    /**
     * A linear scan for the smallest "time"; on a tie the earlier index wins. If getLong throws,
     * the catch ends the scan and the earliest entry found so far is still used. An empty array
     * sets no alarm and cancels none.
     */
    public static void scheduleNextLocal(Context context, JSONArray notifications) {
        JSONObject first = null;
        try {
            int len = notifications.length();
            for (int i = 0; i < len; i++) {
                JSONObject crt = notifications.optJSONObject(i);
                if (crt != null) {
                    if (first == null) {
                        first = crt;
                    } else {
                        long time = crt.getLong("time");
                        long timeFirst = first.getLong("time");
                        if (time < timeFirst) {
                            first = crt;
                        }
                    }
                }
            }
        }catch (Exception e) {

        }

        if(first != null) {
            scheduleLocal(context, first);
        }
    }

    /**
     * The request code and intent are the same on each call, so PendingIntent.getBroadcast returns
     * an equal intent and AlarmManager.set replaces any earlier alarm. Only one local alarm is
     * pending at a time. RTC fires on wall-clock time without waking the device, and any failure
     * is swallowed.
     */
    public static void scheduleLocal(Context context, JSONObject notification) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            long time = notification.getLong("time");
            am.set(AlarmManager.RTC, time, pendingIntent);
        }catch(Exception e){

        }
    }

    /**
     * Called only through Sylarix.runOnRender, so it runs on the render thread.
     */
    public static native void nativeProcessNotification(String payload, boolean isAppActive);

    /**
     * Only records eventId with time 0 and touched = true under LAST_NOTIFICATION_KEY; nothing is
     * shown.
     */
    public static void processLocalNotification(String eventId) {
        updateScheduledNotificationInfo(eventId, 0, true);
    }

    public static void processPushMessage(Bundle data) {
        if (data == null) {
            Log.w(TAG, "Received empty push bundle, ignored");
            return;
        }
        Log.d(TAG, "Received push message " + data.toString());
        int pushType = detectPushType(data);
        SharedPreferences prefs = Sylarix.getPreferences();
        switch (pushType) {
            case TYPE_PARSE:
                Log.w(TAG, "Parse push detected, it should be processed in other place");
                return;
            case TYPE_SWRVE:
                // For TYPE_SWRVE and TYPE_HELPSHIFT the switch defaults to on. For TYPE_WOOSH it
                // defaults to on only for STORE_TYPE_AMAZON. With null prefs, every type that
                // reaches this switch goes on.
                if (prefs != null && !prefs.getBoolean("_SwrvePush_", true)) {
                    Log.d(TAG, "Swrve push detected, but swrve notifications disabled, skipping");
                    return;
                }
                break;
            case TYPE_WOOSH:
                boolean wooshDefValue = Sylarix.getStoreType() == Sylarix.STORE_TYPE_AMAZON;
                if (prefs != null && !prefs.getBoolean("_PushWoosh_", wooshDefValue)) {
                    Log.d(TAG, "Pushwoosh push detected, but Pushwoosh notifications disabled, skipping");
                    return;
                }
                break;
            case TYPE_HELPSHIFT:
                if (prefs != null && !prefs.getBoolean("_HelpShiftPush_", true)) {
                    Log.d(TAG, "Helpshift push detected, but helpshift notifications disabled, skipping");
                    return;
                } else if (prefs != null) {
                    // Counts TYPE_HELPSHIFT pushes that pass the switch; apply writes
                    // asynchronously.
                    int notifCount = prefs.getInt("HelpShiftNotifCount", 0);
                    prefs.edit().putInt("HelpShiftNotifCount", notifCount + 1).apply();
                }
                break;
            case TYPE_AFPING:
                Log.d(TAG, "AF uninstall ping detected, ignored");
                return;
            default:
                Log.w(TAG, "Unknown push ignored");
                return;
        }

        try {
            // Native code gets the payload of every accepted push, even when no system
            // notification is shown below. appIsActive is taken now, before the Runnable is
            // posted.
            final NotificationData push = extractPushData(data, pushType);
            final boolean appIsActive = (Sylarix.getApplicationActivity() != null && Sylarix.getApplicationActivity().isActive());
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    nativeProcessNotification(push.payload, appIsActive);
                }
            });
            // nanoTime is monotonic, so wall-clock changes do not shorten or extend the filter
            // window.
            Map<String, Long> msgs = new HashMap<>();
            for (Map.Entry<String, Long> entry : lastShownMessages.entrySet()) {
                String msg = entry.getKey();
                Long time = entry.getValue();
                // An entry stays in the filter for 300 seconds.
                long duration = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - time);
                if (duration < 300) {
                    msgs.put(msg, time);
                }
            }
            lastShownMessages = msgs;
            SylarixActivity a = Sylarix.getApplicationActivity();
            // A payload that is not JSON throws here and goes to the outer catch, after native
            // code has already been called.
            String friendId = push.payload.isEmpty() ? "" : new JSONObject(push.payload).optString("friendId");
            String msgData = friendId + "|" + push.message;
            Log.d(TAG, "Processing notification with msgData=" + msgData);
            // Example: message "Hi" from friendId "42" twice within 300 s shows once, while "Hi"
            // from "43" still shows. An empty message is never shown.
            if (!push.message.isEmpty() && (a == null || !a.isVisible) && !lastShownMessages.containsKey(msgData)) {
                NotificationData notification = new NotificationData();
                notification.message = push.message;
                notification.sound = push.sound;
                notification.payload = push.payload;
                lastShownMessages.put(msgData, System.nanoTime());
                scheduleRemote(notification);
            } else {
                if (a != null && a.isVisible) {
                    Log.w(TAG, "Notification not shown: application is active");
                } else {
                    Log.w(TAG, "Notification with msgData=" + msgData + " skipped.");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
        }
    }

    /**
     * Example with a 5 s delay at uptime 10000: A shows at once and sets next to 15000. B at 11000
     * is posted for 15000 and moves next to 20000. C is then posted for 20000 and next becomes
     * 25000. postAtTime uses the same uptime base as nextRemoteNotifTime.
     */
    public static void scheduleRemote(final NotificationData msg) {
        try {
            synchronized (notifLock) {
                //check if we can display notification right now
                //if not - schedule handler to display notification when time
                //will expire
                int delayMs = DEF_NOTIFICATION_DELAY_REMOTE * 1000;
                SharedPreferences prefs = Sylarix.getPreferences();
                if (prefs != null) {
                    delayMs = prefs.getInt("RemoteNotificationDelay", DEF_NOTIFICATION_DELAY_REMOTE) * 1000;
                } else {
                    Log.d(TAG, "Using default delay, prefs==null");
                }
                // The test is strict, so a call at exactly nextRemoteNotifTime is queued instead
                // of shown.
                if (nextRemoteNotifTime < SystemClock.uptimeMillis()) {
                    //we can display notification immediately
                    Log.d(TAG, "Displaying remote notification, nextRemoteNotifTime was " + nextRemoteNotifTime);
                    nextRemoteNotifTime = SystemClock.uptimeMillis() + delayMs;
                    NotificationReceiver.showNotification(Sylarix.getApplicationContext(), msg, NotificationReceiver.NOTIFICATION_MODE_REMOTE);
                } else {
                    Context appCtx = Sylarix.getApplicationContext();
                    if (appCtx == null) {
                        Log.d(TAG, "Can't schedule remote notification: null context");
                        // The notification is dropped, and nextRemoteNotifTime is left unchanged.
                        return;
                    }
                    Log.d(TAG, "Scheduling display of remote notification to " + nextRemoteNotifTime);
                    if (notifQueueHandler == null) {
                        Looper appLooper = appCtx.getMainLooper();
                        if (appLooper == null) {
                            Log.d(TAG, "Can't schedule remote notification: null looper");
                            return;
                        }
                        // Created once and reused, so removeAllNotifications can clear every
                        // queued Runnable through it.
                        notifQueueHandler = new Handler(appLooper);
                    }
                    notifQueueHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            NotificationReceiver.showNotification(Sylarix.getApplicationContext(), msg, NotificationReceiver.NOTIFICATION_MODE_REMOTE);
                        }
                    }, nextRemoteNotifTime);
                    nextRemoteNotifTime += delayMs;
                }
            } // synchronized
        } catch (Exception e) {

        }
    }

    /**
     * Clears the in-memory queue, the saved list, the last record, the local alarm, the shown
     * notification and any queued remote ones. It also resets spacing, so the next remote
     * notification shows at once.
     */
    public static void removeAllNotifications() {
        Log.d(TAG, "Dropping pending notifications");
        Context ctx = Sylarix.getApplicationContext();
        if (ctx == null) {
            Log.e(TAG, "Null context in removeAllNotifications");
            return;
        }
        mNotif = new JSONArray();
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            prefs.edit().remove(NOTIFICATION_KEY).remove(LAST_NOTIFICATION_KEY).apply();
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, NotificationReceiver.class);
        // Built the same way as in scheduleLocal, so cancel matches that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        am.cancel(pendingIntent);
        NotificationReceiver.cancelShownNotification(ctx);
        synchronized (notifLock) {
            nextRemoteNotifTime = 0;
            if (notifQueueHandler != null) {
                notifQueueHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    public static boolean getNotificationState() {
        Context context = Sylarix.getApplicationContext();
        // False when there is no application context.
        return (context != null && NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    /**
     * A tag outside WARN_TAGS, e.g. "disk", is shown in the "defaultWarn" slot with a warning log;
     * a null tag stays null.
     */
    public static void showWarnNotification(String title, String msg, String tag) {
        NotificationData notification = new NotificationData();
        notification.title = title;
        notification.message = msg;
        notification.tag = null;
        for (String warnTag : WARN_TAGS) {
            if (warnTag.equals(tag)) {
                notification.tag = tag;
                break;
            }
        }
        if (notification.tag == null && tag != null) {
            notification.tag = TAG_DEFAULT_WARN;
            Log.w(TAG, "Unknown warning tag <" + tag + "> will use default slot");
        }
        NotificationReceiver.showNotification(Sylarix.getApplicationContext(), notification, NotificationReceiver.NOTIFICATION_MODE_WARN);
    }

    public static void removeAllWarnings(Context context) {
        NotificationReceiver.cancelShownWarnNotification(context, WARN_TAGS);
    }

    public static void updateScheduledNotificationInfo(String eventId, long tm, boolean touched) {
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            try {
                JSONObject data = new JSONObject();
                // Integer division, e.g. 1500 stores 1; processLocalNotification passes 0.
                data.put("time", tm / 1000);
                data.put("eventId", eventId);
                data.put("touched", touched);
                prefs.edit().putString(LAST_NOTIFICATION_KEY, data.toString()).apply();
            } catch (JSONException e) {
                // On a JSON failure the record is replaced by an empty string, so readers see the
                // same value as when nothing was stored.
                prefs.edit().putString(LAST_NOTIFICATION_KEY, "").apply();
            }
        } else {
            Log.e(TAG, "Can't update ScheduledNotificationInfo prefs==null");
        }
    }

    public static String getLastLocalNotificationData() {
        SharedPreferences prefs = Sylarix.getPreferences();
        if (prefs != null) {
            // Returns the JSON text from updateScheduledNotificationInfo, or an empty string when
            // it is absent or prefs is null.
            return prefs.getString(LAST_NOTIFICATION_KEY, "");
        }
        return "";
    }
}
