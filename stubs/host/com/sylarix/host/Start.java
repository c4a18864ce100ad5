/*
 * Stand-in for the Android device that hosts the app: it starts the app under Robolectric the way
 * a launcher tap does and prints what a user would see. The Application comes from the manifest;
 * the launcher activity is started, the main looper runs, the activities it starts are followed,
 * dialogs are shown with their texts and buttons (the first button is pressed, as a user would),
 * then the game screen is paused and stopped. The device has an Android id. -Dnetwork=wifi|mobile|none sets the device's network.
 * The update-server stand-in runs on this machine with the running version published, and so does
 * the account-server stand-in.
 */
package com.sylarix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyledor.updateserver.UpdateServer;
import com.sylarix.township.cyledor.CyleDorLuancher;
import com.valnetec.stub.AccountServer;

import java.io.File;
import java.io.IOException;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure f : result.getFailures())
            System.out.println("START FAILED: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Sets the device's network: Wi-Fi, mobile data only, or none. */
    public static void setNetwork(String kind) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = kind.equals("wifi"), mobile = kind.equals("mobile");
        NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobileInfo = network(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void start() throws IOException {
        UpdateServer updates = new UpdateServer(80);
        updates.publish("YOUR_GAME_ID", 1, false, "", File.createTempFile("township", ".apk"));
        AccountServer.start();
        try {
            run();
        } finally {
            updates.stop();
            AccountServer.stop();
        }
    }

    private void run() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(System.getProperty("network", "wifi"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c0d3a9b7f2468");
        say("app " + RuntimeEnvironment.getApplication().getClass().getName() + " created");

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<?> controller = Robolectric.buildActivity(CyleDorLuancher.class, launch).setup();
        // At most five activities are followed; if the fifth still starts another, the loop ends
        // without printing that one's views or pausing and stopping it.
        for (int step = 0; step < 5 && controller != null; step++) {
            Activity activity = (Activity) controller.get();
            say("on top: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            // Only three seconds of looper time pass for each activity, so work posted with a
            // longer delay has not run when its dialog, toasts and next activity are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            showDialog();
            showToasts();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                showViews(activity.getWindow().getDecorView(), "  ");
                showNotifications();
                say("pause and stop " + activity.getClass().getSimpleName());
                controller.pause().stop();
                say(activity.getClass().getSimpleName() + " stopped");
                return;
            }
            say("starts " + next.getComponent().getClassName());
            controller = Robolectric.buildActivity(classOf(next), next).setup();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void showDialog() {
        // Only the latest dialog is read, so one that another replaced during the same step is
        // never printed or answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing())
            return;
        ShadowAlertDialog s = shadowOf(dialog);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        say("dialog: [" + s.getTitle() + "] " + s.getMessage() + (ok != null ? "  <" + ok.getText() + ">" : ""));
        // Only the positive button is pressed, and only when visible; a dialog without one is left
        // showing.
        if (ok != null && ok.getVisibility() == View.VISIBLE) {
            say("user presses <" + ok.getText() + ">");
            ok.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void showToasts() {
        // Only the latest toast's text is printed, however many were shown in the step.
        if (ShadowToast.shownToastCount() > 0)
            say("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void showNotifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            say("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void showViews(View v, String indent) {
        say(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                showViews(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static void say(String s) {
        System.out.println("[device] " + s);
    }
}
