/*
 * Static logging front end over android.util.Log. Each level has a method that takes a tag, plus a
 * d-prefixed shortcut that fills in the fixed "township" tag. Every message is built with
 * String.format from a format string and its arguments. All output depends on the sDebug flag,
 * which starts false and which nothing in this class assigns afterwards, so every call returns
 * before any formatting. The private constructor keeps the class from being instantiated.
 */
package com.sylarix.township;

import android.util.Log;

public class CkLog
{

    /**
     * Tag used by every shortcut method: dd, de, di, dv, dw and dwtf.
     */
    private static final String TAG = "township";

    /**
     * Only switch for output: both isLoggable overloads return it, so all levels turn on or off
     * together.
     */
    private static boolean sDebug = false;

    private CkLog()
    {
    }

    /**
     * The flag is checked before formatting, so a call made while logging is off costs no
     * String.format work. msg is a format string: a literal percent sign must be written as %%,
     * and a specifier without a matching argument makes String.format throw.
     */
    public static void d(String tag, String msg, Throwable t, Object... args)
    {
        if (!isLoggable(android.util.Log.DEBUG)) return;
        if (t == null)
            android.util.Log.d(tag, String.format(msg, args));
        else
            android.util.Log.d(tag, String.format(msg, args), t);
    }

    public static void d(String tag, String msg, Object... args)
    {
        // A null Throwable selects the Log.d call without a stack trace in the four-argument form.
        d(tag, msg, null, args);
    }

    public static void dd(String msg, Throwable t, Object... args)
    {
        d(TAG, msg, t, args);
    }

    public static void dd(String msg, Object... args)
    {
        d(TAG, msg, args);
    }

    public static void de(String msg, Throwable t, Object... args)
    {
        e(TAG, msg, t, args);
    }

    public static void de(String msg, Object... args)
    {
        e(TAG, msg, args);
    }

    public static void di(String msg, Throwable t, Object... args)
    {
        i(TAG, msg, t, args);
    }

    public static void di(String msg, Object... args)
    {
        i(TAG, msg, args);
    }

    public static void dv(String msg, Throwable t, Object... args)
    {
        v(TAG, msg, t, args);
    }

    public static void dv(String msg, Object... args)
    {
        v(TAG, msg, args);
    }

    public static void dw(String msg, Throwable t, Object... args)
    {
        w(TAG, msg, t, args);
    }

    public static void dw(String msg, Object... args)
    {
        w(TAG, msg, args);
    }

    public static void dw(Throwable t)
    {
        w(TAG, t);
    }

    public static void dwtf(String msg, Throwable t, Object... args)
    {
        wtf(TAG, msg, t, args);
    }

    public static void dwtf(String msg, Object... args)
    {
        wtf(TAG, msg, args);
    }

    public static void dwtf(Throwable t)
    {
        wtf(TAG, t);
    }

    public static void e(String tag, String msg, Throwable t, Object... args)
    {
        if (!isLoggable(android.util.Log.ERROR)) return;
        if (t == null)
            android.util.Log.e(tag, String.format(msg, args));
        else
            android.util.Log.e(tag, String.format(msg, args), t);
    }

    public static void e(String tag, String msg, Object... args)
    {
        e(tag, msg, null, args);
    }

    public static void i(String tag, String msg, Throwable t, Object... args)
    {
        if (!isLoggable(android.util.Log.INFO)) return;
        if (t == null)
            android.util.Log.i(tag, String.format(msg, args));
        else
            android.util.Log.i(tag, String.format(msg, args), t);
    }

    public static void i(String tag, String msg, Object... args)
    {
        i(tag, msg, null, args);
    }

    public static boolean isDebug()
    {
        return sDebug;
    }

    public static boolean isLoggable()
    {
        return isDebug();
    }

    /**
     * The level argument is ignored: VERBOSE through ERROR all get the same answer from sDebug.
     */
    public static boolean isLoggable(int level)
    {
        return isDebug();
    }

    public static void v(String tag, String msg, Throwable t, Object... args)
    {
        if (!isLoggable(android.util.Log.VERBOSE)) return;
        if (t == null)
            android.util.Log.v(tag, String.format(msg, args));
        else
            android.util.Log.v(tag, String.format(msg, args), t);
    }

    public static void v(String tag, String msg, Object... args)
    {
        v(tag, msg, null, args);
    }

    public static void w(String tag, String msg, Throwable t, Object... args)
    {
        if (!isLoggable(android.util.Log.WARN)) return;
        if (t == null)
            android.util.Log.w(tag, String.format(msg, args));
        else
            android.util.Log.w(tag, String.format(msg, args), t);
    }

    public static void w(String tag, String msg, Object... args)
    {
        w(tag, msg, null, args);
    }

    public static void w(String tag, Throwable t)
    {
        // The fixed message "Log.warn" has no format specifiers and comes with an empty argument
        // array, so formatting cannot fail and only the Throwable carries information.
        w(tag, "Log.warn", t, new Object[0]);
    }

    public static void wtf(String tag, String msg, Throwable t, Object... args)
    {
        // This uses the level-less isLoggable(), which gives the same result as the level-taking
        // form used elsewhere.
        if (!isLoggable()) return;
        if (t == null)
            android.util.Log.wtf(tag, String.format(msg, args));
        else
            android.util.Log.wtf(tag, String.format(msg, args), t);
    }

    public static void wtf(String tag, String msg, Object... args)
    {
        wtf(tag, msg, null, args);
    }

    public static void wtf(String tag, Throwable t)
    {
        // As with w(tag, t), the fixed "wtf" message leaves the Throwable as the only content.
        wtf(tag, "wtf", t, new Object[0]);
    }
}
