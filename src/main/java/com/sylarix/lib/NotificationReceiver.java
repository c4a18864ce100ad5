/*
 * Shows app notifications and, when triggered as a broadcast receiver, posts past-due local
 * notifications and then asks for local notifications to be refreshed. onReceive posts past-due
 * ones only when no activity is visible. The static showNotification builds a NotificationCompat
 * notification from NotificationData, attaches a launch intent chosen by mode, and hands it to the
 * private overload, which posts it with or without a tag. The mode constants double as
 * notification ids, and the cancel helpers remove notifications by those same ids.
 */
package com.sylarix.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sylarix.township.R;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver 
{
    /**
     * Each mode value is also the id given to NotificationManager, so a new notification of the
     * same mode and tag replaces the one already shown.
     */
    public static final int NOTIFICATION_MODE_LOCAL = 10;
    public static final int NOTIFICATION_MODE_REMOTE = 11;
    public static final int NOTIFICATION_MODE_WARN = 12;
    final static String TAG = "Notifications";

    /**
     * Cancels only the untagged local and remote notifications, because cancel(id) matches the
     * null tag; tagged ones posted with these ids stay visible.
     */
    public static void cancelShownNotification(Context context)
    {
        if (context == null) {
            Log.e(TAG, "Null context in cancelShownNotification");
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancel(NOTIFICATION_MODE_LOCAL);
            notificationManager.cancel(NOTIFICATION_MODE_REMOTE);
        }
    }

    /**
     * Warn notifications may be posted untagged or tagged, so the untagged one is cancelled first
     * and then one per given tag; a null array cancels only the untagged one.
     */
    public static void cancelShownWarnNotification(Context context, String[] tags)
    {
        if (context == null) {
            Log.e(TAG, "Null context in cancelShownNotification");
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancel(NOTIFICATION_MODE_WARN);
            if (tags != null) for (String tag : tags) {
                notificationManager.cancel(tag, NOTIFICATION_MODE_WARN);
            }
        }
    }

    /**
     * Resolves a string resource by name at runtime; an unknown name gives id 0, the lookup then
     * throws, and the catch turns that into null, as it does for a null context.
     */
    private static String getString(Context context, String resourceName) {
        try {
            final Resources resources = context.getResources();
            final int resId = resources.getIdentifier(resourceName, "string",
                    context.getPackageName());
            return resources.getString(resId);
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }

    /**
     * Entries are posted one after another under the local id, so entries with the same tag, or
     * with none, replace each other and only the last stays visible.
     */
    private void showLocalNotifications(Context context,
                                        List<SylarixNotifications.NotificationData> notifications)
    {
        for (SylarixNotifications.NotificationData data : notifications)
        {
            if (data != null)
                showNotification(context, data, NOTIFICATION_MODE_LOCAL);
        }
    }

    private static void showNotification(Context context, int queueType, String tag, Notification notification){
        if (context == null) {
            Log.e(TAG, "Null context in showNotification");
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            // An empty tag is treated like null and posts the untagged notification.
            if(tag == null || tag.isEmpty())
                notificationManager.notify(queueType, notification);
            else
                notificationManager.notify(tag, queueType, notification);
        }
    }

    /**
     * Any exception while building, such as a missing launch activity class, is caught and logged,
     * and nothing is posted.
     */
    public static void showNotification(Context context, SylarixNotifications.NotificationData data, int type)
    {
        if (data == null) {
            Log.e(TAG, "Attempt to show null notification with type " + type);
            return;
        }

        try {
            String message = data.message;
            Resources resources = context.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_notif_large);

            String title;
            if (data.title != null && !data.title.isEmpty()) {
                title = data.title;
            } else {
                // Falls back to the "app_name" string resource, which is null if that resource is
                // absent.
                title = getString(context, "app_name");
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notif)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setAutoCancel(true);

            // Longer messages get BigTextStyle so the full text can be expanded; a 60-character
            // message is styled this way, but a 50-character one is not.
            if (message.length() > 50) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            String sound = data.sound;
            if (sound.isEmpty() || sound.equals("default")) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else {
                if (!sound.equals("none")) {
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
                }
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }

            // The activity class name comes from the "app_launch_activity" resource; if it is
            // absent, Class.forName receives null, throws, and the notification is dropped.
            Intent launchIntent = new Intent(context, Class.forName(getString(context, "app_launch_activity")));
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);

            if (type == NOTIFICATION_MODE_LOCAL) {
                launchIntent.setData(new Uri.Builder().scheme("township").authority("go")
                        .path("notification")
                        .appendQueryParameter("type", Integer.toString(type))
                        .appendQueryParameter("id", data.eventId)
                        .build());
            } else if (type == NOTIFICATION_MODE_REMOTE && (data.payload == null || data.payload.isEmpty())) {
                launchIntent.putExtra("RemoteNotification", true);
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent that matches an
            // existing intent (same action, data, component and categories) is reused with its
            // extras replaced.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            // Updating a shown notification with the same id makes no new sound; warn mode
            // switches this off below so every update alerts.
            builder.setOnlyAlertOnce(true);

            switch (type)
            {
                case NOTIFICATION_MODE_LOCAL:
                    SylarixNotifications.updateScheduledNotificationInfo(data.eventId,
                            System.currentTimeMillis(),
                            false);
                    break;
                case NOTIFICATION_MODE_REMOTE:
                    break;
                case NOTIFICATION_MODE_WARN:
                    builder.setPriority(Notification.PRIORITY_HIGH);
                    builder.setCategory(NotificationCompat.CATEGORY_ERROR);
                    builder.setOnlyAlertOnce(false);
                    break;
                default:
                    Log.w(TAG, "Unknown notification queue type " + type);
            }

            showNotification(context, type, data.tag, builder.build());

        } catch (Exception e) {
            Log.e(TAG, "Error while preparing notification: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SylarixActivity activity = Sylarix.getApplicationActivity();
        // Past notifications are shown only when no activity exists or it is not visible, but the
        // refresh below runs in both cases.
        if (activity == null || !activity.isVisible)
        {
            // Collect past notifications and show them
            showLocalNotifications(context, SylarixNotifications.getPastLocalNotifications(context));
        }

        // Refresh notifications
        SylarixNotifications.refreshLocalNotifications(context);
    }
}
