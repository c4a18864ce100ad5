/*
 * The permission-request, permission-denied and assert dialogs all go through showOnUiThread. It
 * takes the current application activity, builds a non-cancelable dialog with one OK button on
 * that activity's UI thread, and runs the optional callback after the dialog is dismissed. Only
 * assert dialogs are tracked: the reference is set when one is shown and cleared by its OK button
 * or by assertDialogOnPause.
 */
package com.sylarix.township.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sylarix.lib.Sylarix;

/**
 * Dialogs of the game shell. The permission and assert dialogs may be asked for from the GL thread,
 * so they are built on the UI thread of the game activity.
 */
public class Dialogs {
    /**
     * The assert dialog on screen, or null; a newer assert overwrites it, so only the latest one
     * can be dismissed on pause.
     */
    private static AlertDialog assertDialog = null;

    public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
    }

    public static void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    public static void showRequestPermissionDialog(String msg, Runnable onOk) {
        showOnUiThread(null, msg, onOk, false);
    }

    public static void showPermissionDeniedDialog(String msg, Runnable onOk) {
        showOnUiThread(null, msg, onOk, false);
    }

    public static void showAssertDialog(String title, String msg) {
        showOnUiThread(title, msg, null, true);
    }

    /** An assert dialog left open when the game goes to background is dropped. */
    public static void assertDialogOnPause() {
        if (assertDialog != null) {
            assertDialog.dismiss();
            assertDialog = null;
        }
    }

    /**
     * A null title, as the permission dialogs pass, shows no title; with no application activity
     * nothing is shown and onOk never runs.
     */
    private static void showOnUiThread(final String title, final String msg, final Runnable onOk, final boolean isAssert) {
        final Activity activity = Sylarix.getApplicationActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = newAlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // The dialog is dismissed before onOk runs, and assertDialog is
                            // cleared so a later pause does not dismiss it again.
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                                if (isAssert)
                                    assertDialog = null;
                                if (onOk != null)
                                    onOk.run();
                            }
                        })
                        .create();
                // Stored before show, so a pause right after still finds it.
                if (isAssert)
                    assertDialog = dialog;
                showDialog(dialog);
            }
        });
    }
}
