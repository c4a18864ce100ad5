package com.sylarix.township;

import android.app.Activity;

import com.elravik.framework.NativeInvoker;
import com.sylarix.lib.Sylarix;

/**
 * The game's channel calls. The engine (libgame) drives the channel plugins of
 * com.elravik.framework behind the native calls.
 */
public class AnyChannel {
    private static Activity sActivity = null;

    public static native boolean nativeIsLogin();

    public static native void nativeLogin();

    public static native String nativeGetChannelId();

    public static native void nativeDestroy();

    public static native void nativePause();

    public static native void nativeStartSession();

    public static native void nativeStopSession();

    public static void initPlugin(Activity activity) {
        sActivity = activity;
        NativeInvoker.loadAllPlugins();
    }

    /** Leaves the game for good: the activity is finished and the process ends. */
    public static void exitGameReal() {
        if (sActivity != null)
            sActivity.finish();
        Sylarix.killGameProcess();
    }
}
