package com.sylarix.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Receives the soft keyboard's state: from the input method manager after a show or hide request,
 * and from Sylarix.notifyKeyboardChange. Runs on the main thread. Input focus follows the
 * keyboard: the hidden edit box while it is shown, the GL view (keys to the engine) once it is
 * gone.
 */
public class KeyboardStateReceiver extends ResultReceiver {
    private static final String TAG = "KeyboardStateReceiver";

    public KeyboardStateReceiver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        boolean shown = resultCode == InputMethodManager.RESULT_SHOWN
                || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN;
        Log.d(TAG, "Keyboard " + (shown ? "shown" : "hidden"));

        SylarixActivity activity = Sylarix.getApplicationActivity();
        if (activity == null) {
            return;
        }
        if (shown) {
            if (activity.getEdit() != null)
                activity.getEdit().requestFocus();
        } else if (activity.getGLView() != null) {
            activity.getGLView().requestFocus();
        }
    }
}
