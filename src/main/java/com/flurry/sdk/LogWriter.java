/*
 * Thin static wrappers over android.util.Log.println.
 */
package com.flurry.sdk;

import android.util.Log;

/**
 * Log writer; levels are android.util.Log priorities (5 = WARN, 6 = ERROR).
 */
public final class LogWriter {
    private LogWriter() {
    }

    public static void println(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static void println(int level, String tag, String msg, Throwable t) {
        // Log.println takes no Throwable, so the stack trace is appended after a newline.
        Log.println(level, tag, msg + '\n' + Log.getStackTraceString(t));
    }
}
