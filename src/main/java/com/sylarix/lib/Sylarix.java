/*
 * Static bridge between the Android activity and the native game library. It loads the native
 * libraries, keeps the current activity, context and default preferences in static fields, and
 * offers device, build, memory, storage, store and URL helpers. onCreate should run first, on a
 * thread with a Looper, because most helpers read mContext, mPreferences or handler and give null,
 * empty or default answers (or fail) before then. Toasts, dialogs and keyboard work are posted to
 * the UI thread or the Handler, while input and render work is queued to the GL view or its
 * renderer. Several probes cache their first answer in tri-state byte fields, and a permission
 * request keeps a pending action that runs once.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sylarix.township.lib.Dialogs;
import com.sylarix.township.lib.PUnicodeEscaper;
import com.sylarix.township.lib.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class Sylarix
{
    /**
     * Runs once when the class is initialised, so every native method below is linked before any
     * Java code in this class can call it. A missing library fails class initialisation with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("openal");
        System.loadLibrary("game");
    }

    private static final String TAG = "SylarixLib";
    /**
     * Preference key under which the device identifier is stored by uniqueDeviceIdentifier and
     * setUniqueDeviceIdentifier.
     */
    private static final String UNIQUE_DEVICE_ID_PARAM = "uniq_device_id";

    /**
     * Created in onCreate on the calling thread's Looper. showDebugToast posts through it, so
     * toasts before onCreate would hit a null handler.
     */
    private static Handler handler;

    /**
     * Set by onCreate from the external files directory. The log and dump paths are also written
     * to preferences under "logs_path" and "dump_path".
     */
    public static String CRASH_DUMP_PATH = null;
    public static String LOGS_PATH = null;
    public static String REPORT_PATH = null;

    /**
     * Volatile because these are written on the UI thread during onCreate and read from Runnables
     * on other threads, such as the GL thread and timer threads.
     */
    private static volatile SylarixActivity mActivity = null;
    private static volatile Context mContext = null;
    private static volatile SharedPreferences mPreferences = null;
    /**
     * Wall-clock time when onCreate(SylarixActivity) ran. It stays 0 when only the Context
     * overload ran, and uniqueDeviceIdentifier uses that 0 to avoid reading the device id.
     */
    private static volatile long mActivityCreatedTimestamp = 0;
    /**
     * Heap limit in megabytes. The value 16 is used only until onCreate replaces it with the
     * smaller of the VM max heap and the memory class.
     */
    private static volatile int mMemoryLimit = 16;
    private static volatile String mUserId;

    /**
     * True only in the process run where onCreate first found no "NotFirstRun" key in preferences.
     */
    private static volatile boolean firstRun = false;
    public static boolean FirstRun() { return firstRun; }

    /**
     * Tri-state caches: -1 means not yet computed, 1 means true and 0 means false. Each is filled
     * on the first call to its getter.
     */
    private static volatile byte isDebug = -1;
    private static volatile byte isSupport = -1;
    private static volatile byte mediumMemoryDevice = -1;
    private static volatile byte isDeviceRooted = -1;
    private static volatile byte immersiveModeAvailable = -1;

    /**
     * Passed to InputMethodManager as the result receiver when the keyboard is shown or hidden,
     * and fed directly by notifyKeyboardChange, so both paths report keyboard state the same way.
     */
    private static KeyboardStateReceiver mKbdState = new KeyboardStateReceiver();
    /**
     * Guarded by the class monitor in limitRenderFps. A non-null timer means render requests are
     * being driven at renderFps per second.
     */
    private static Timer renderTimer = null;
    private static int renderFps = 0;

    /**
     * Byte counters taken at onCreate in debug builds only, and used as the baseline by
     * checkTotalInternetTraffic. They stay 0 otherwise.
     */
    private static long TrafficStartRx = 0;
    private static long TrafficStartTx = 0;
    /**
     * Time the last queued debug toast is due to appear. It can lie in the future, and
     * showDebugToast uses it to space toasts 2 seconds apart.
     */
    private static long lastShownToastTime = 0;

    public native static boolean nativeIsDebugBuild();

    public native static int nativeGetIapSum();

    public native static int nativeGetDaysEnteredGame();

    public native static boolean nativeIsSupportBuild();
    public native static boolean nativeIsMaybeCheater();
    public native static boolean nativeIsEmulator();
    public native static void    nativeDetectEmulator();
    public native static boolean nativeIsChineseJurisdiction();

    /**
     * Cache for IsChineseJurisdiction. The second flag tells whether the first field already holds
     * the native answer.
     */
    private static boolean chineseJurisdiction = false;
    private static boolean hasReadChineseJurisdiction = false;

    public native static void nativeSetAnchorPoint(int anchorPoint,int yOffset,boolean immediately);

    public native static String nativeGetUserInfo();

    private static boolean mFbDeeplinkUriPresent = false;

    public native static boolean nativeGameInfoIsLoaded();

    public static Bundle launchOptions = new Bundle();
    /**
     * Last URI string passed to handleOpenUrl or handleDeeplinkUri. It stays null until one of
     * them gets a non-null URI.
     */
    private static String handledUrl = null;

    public native static boolean nativeGetConstBool(String key, boolean defaultValue);

    /**
     * Doubles each backslash first, so that a literal backslash cannot be read back as an escape.
     * Characters outside the range given to PUnicodeEscaper.outsideOf are then handed to that
     * escaper.
     */
    private static final CharSequenceTranslator ESCAPE_7BIT = new LookupTranslator(new String[][] { {"\\", "\\\\"} }).with(PUnicodeEscaper.outsideOf(32, 0x7f));

    public static boolean  mAppCrashed = false;

    public static boolean appCrashed()
    {
        return mAppCrashed;
    }

    /**
     * Runs the warning notification on the UI thread. mActivity must already be set, or this
     * throws a NullPointerException.
     */
    public static void ShowUserAlert(final String title, final String msg, final String tagString)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                SylarixNotifications.showWarnNotification(title, msg, tagString);
            }
        });
    };

    /**
     * Logs every stored preference as "key: value". It does nothing before onCreate, because
     * getPreferences returns null without a context.
     */
    public static void PrintUserDefaults()
    {
        SharedPreferences pref = getPreferences();
        if (pref != null)
        {
            Map<String, ?> keys = pref.getAll();
            for (Map.Entry<String, ?> entry : keys.entrySet())
            {
                Log.d("Sylarix pref", entry.getKey() + ": " + entry.getValue().toString());
            }
        }
    }

    public native static void nativeLoadingViewWasHidden();

    /**
     * Applies only in debug builds. "KillGlContextOnPause" is stored inverted, so true means the
     * GL context is not preserved on pause.
     */
    public static void applyDebugSettings()
    {
        if (isDebugBuild())
        {
            SharedPreferences prefs = Sylarix.getPreferences();
            if (prefs != null)
            {
                SystemDraw.setDebug(prefs.getBoolean("DebugSysFont", false));
                SylarixGLSurfaceView.setPreserveGlContextOnPause(prefs.getBoolean("KillGlContextOnPause", false) == false);
            }
        }
    }

    public static void ToastBeforeLaunch(Activity activity)
    {
        SharedPreferences preferences = getPreferences();

        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            if (isDebugBuild())
            {

            }
    };

    /**
     * Builds the debug warning text on the UI thread. A toast appears only if the debug lines or
     * outNativeMessage are non-empty, and outNativeMessage must not be null.
     */
    public static void ToastAfterCreate(final String outNativeMessage)
    {
        if (mActivity == null)
            return;

        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                String message = "";
                if (Sylarix.isDebugBuild())
                {
                    message = message + "\n I/ Version: " + Sylarix.getVersionCode();
                    // A debug native build whose APK lacks the debuggable flag gets an extra error
                    // line in the toast.
                    if ((Sylarix.mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)
                        message = message + "\n E/ Signed apk was build without PRODUCTION macro.";
                    if (Sylarix.shouldDisableAd())
                        message = message + "\n W/ Videoad disabled.";
                    else
                        message = message + SylarixVideoAd.getLaunchToastMessage();

                    if (!SylarixGLSurfaceView.getPreserveGlContextOnPause())
                        message = message + "\n W/ GL context will be killed on each pause";
                }

                if (!message.isEmpty() || !outNativeMessage.isEmpty())
                {
                    Sylarix.showDebugToast("Warning:" + message + outNativeMessage);
                }
            }
        });
    };

    public static boolean shouldDisableAd()
    {
        return true;
    };

    /**
     * Pending state shared across calls: runGetPerm holds the action to run once the permission
     * path ends, and msgDenied holds the text for the denied dialog. Both keep their last non-null
     * values between requests.
     */
    private static Runnable runGetPerm = null;
    private static String msgDenied = null;
    private static final int REQUEST_PERMISSION_SUCCESS = 9053;

    /**
     * Runs runExec at once if the permission is already granted. Otherwise it shows the denied
     * dialog when the system asks for a rationale, or the app's own request dialog, which then
     * starts the system request. Null arguments keep the action or message stored by an earlier
     * call.
     */
    public static void PermissionGranted(final String permission, final String msgPermission, final String msgDenied, final Runnable runExec)
    {
        if (runExec != null) runGetPerm = runExec;
        if (msgDenied != null) Sylarix.msgDenied = msgDenied;

        // mActivity must be set, since the check and the request both need the activity.
        if (ContextCompat.checkSelfPermission(Sylarix.mActivity,
                permission) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Sylarix.mActivity, permission))
            {
                showDeniedPermDialog(Sylarix.msgDenied);
            } else
            {
                Dialogs.showRequestPermissionDialog(msgPermission, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ActivityCompat.requestPermissions(Sylarix.mActivity,
                                new String[]{permission},
                                REQUEST_PERMISSION_SUCCESS);
                    }
                });
            }
        }else
        {
            runPermissionsAction();
        }
    }

    /**
     * The activity must forward its permission results here. Other request codes are ignored, and
     * an empty result array counts as denied.
     */
    public static void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PERMISSION_SUCCESS:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    runPermissionsAction();
                } else {
                    showDeniedPermDialog(msgDenied);
                }
                return;
            }
        }
    }

    /**
     * Runs the pending action at most once. It clears the action after running, so a second grant
     * or a dialog callback finds nothing to run.
     */
    private  static void runPermissionsAction()
    {
        if (runGetPerm != null)
        {
            runGetPerm.run();
            runGetPerm = null;
        }
    }

    /**
     * With a null message no dialog is shown and the pending action stays queued. Otherwise the
     * dialog's callback runs the pending action.
     */
    private static void showDeniedPermDialog(String msg)
    {
        if (msg != null)
        Dialogs.showPermissionDeniedDialog(msg, new Runnable()
                {
                    @Override
                    public void run() { Sylarix.runPermissionsAction();}
                });
    }

    /**
     * Because && binds tighter than ||, this reads: (not debug and bad installer) or bad package
     * name or emulator flag set. For example, a release build from a valid installer with a valid
     * package and no "TrackMATEmulator" flag gives true. IsValidPackageName may write "Banned" to
     * preferences as a side effect.
     */
    public static boolean activeCrashReport()
    {
        SharedPreferences prefs = getPreferences();

        boolean inactive =
            !isDebugBuild() && !IsValidInstaller() ||
            !IsValidPackageName() ||
             (prefs != null && prefs.getBoolean("TrackMATEmulator", false));

        return !inactive;
    }

    public native static void nativeInitBreakpad();

    public native static void nativeInit();

    public native static void nativeCreateBrekpadDMP();

    public native static void nativeEndSession();

    public static void notifyKeyboardChange(boolean shown)
    {
        // Reuses the result codes of InputMethodManager, so a manual notice looks the same to the
        // receiver as a callback from the keyboard service.
        mKbdState.send(shown ? InputMethodManager.RESULT_SHOWN : InputMethodManager.RESULT_HIDDEN, null);
    }

    /**
     * Must run on a thread with a Looper, because the Handler binds to it. Preferences are loaded
     * before the log cleanup reads its limits, and the dump path is saved to preferences before
     * nativeInitBreakpad is called.
     */
    public static void onCreate(Context context)
    {
        handler = new Handler();

        mContext = context;

        if (mPreferences == null)
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Both values are in megabytes. For example, a 256 MB max heap with a memory class of 192
        // gives 192.
        mMemoryLimit = Math.min( (int)(Runtime.getRuntime().maxMemory() / (1024 * 1024)), ((ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE)).getMemoryClass() );

        LOGS_PATH = context.getExternalFilesDir(null) + "/logs";
        File f = new File(LOGS_PATH);
        // An existing log directory is trimmed with limits from preferences, falling back to the
        // defaults near limitRenderFps. A missing one is created.
        if (f.exists() == true)
        {
            int directoryMaxSize = mPreferences.getInt("maxLogsSize", DEFAULT_MAX_LOGS_SIZE);
            int maxLogFiles = mPreferences.getInt("maxLogsNum", DEFAULT_MAX_LOGS_NUM);

            LogHelper.cleanLogDir(f, directoryMaxSize, maxLogFiles);
        }
        else
        {
            f.mkdirs();
        }
        mPreferences.edit().putString("logs_path", LOGS_PATH).apply();

        REPORT_PATH = context.getExternalFilesDir(null) + "/report";
        File report = new File(REPORT_PATH);
        if (report.exists() != true)
        {
            report.mkdirs();
        }

        // The dump directory includes the version code, so each app version writes its dumps to
        // its own folder.
        CRASH_DUMP_PATH = getCrashDumpPath(context);
        File dump = new File(CRASH_DUMP_PATH + "/");
        dump.mkdirs();
        mPreferences.edit().putString("dump_path", CRASH_DUMP_PATH).apply();
        if(activeCrashReport())
        {
            nativeInitBreakpad();
        }else
        {
            Log.d("Breakpad", "disabled");
        };

        // "NotFirstRun" is written on the first launch, so firstRun is true for only that one
        // process run.
        if (!mPreferences.contains("NotFirstRun") )
        {
            firstRun = true;
            mPreferences.edit().putBoolean("NotFirstRun", true).apply();
        }

        if (isDebugBuild())
        {
            TrafficStartRx = TrafficStats.getTotalRxBytes();
            TrafficStartTx = TrafficStats.getTotalTxBytes();
        }
    }

    /**
     * mActivity is set before delegating, so anything reached from the Context overload already
     * sees the activity. The timestamp is taken last, and uniqueDeviceIdentifier starts its
     * 20-second wait from it.
     */
    public static void onCreate(SylarixActivity activity)
    {
        mActivity = activity;
        Sylarix.onCreate(activity.getApplicationContext());

        mActivityCreatedTimestamp = System.currentTimeMillis();
    }

    /**
     * Shows the message only while "_DebugToast_" is true (the default). Each toast is delayed so
     * that it appears at least 2 seconds after the previous one.
     */
    public static void showDebugToast(final String message)
    {
        SharedPreferences preferences = getPreferences();

        if (preferences != null && preferences.getBoolean("_DebugToast_", true))
        {
            // Example: if the last toast was due at T and this call comes at T+500, the delay is
            // 1500 and the new due time is T+2000. Three calls in the same instant are spaced 0,
            // 2000 and 4000 ms apart, because the elapsed time turns negative.
            long delay = System.currentTimeMillis() - lastShownToastTime;
            delay =  delay > 2000 ? 0 : 2000 - delay;
            lastShownToastTime = System.currentTimeMillis() + delay;
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }, delay);
        }
    }

    /**
     * Called after the game constants are loaded. The input filter flag is read natively but
     * applied on the UI thread, and the call is skipped when there is no activity yet.
     */
    public static void onLoadConsts()
    {
        if (mActivity != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mActivity.enableInputFilters(nativeGetConstBool("EnableKbdFilter", false));
                }
            });
        }
        else
            Log.d("SylarixLib", "Skipped onLoadConsts: mActivity not ready");
    }

    /**
     * Returns the string "<external files dir>/crash_dump/<version code>". The directory is not
     * created here.
     */
    public static String getCrashDumpPath(Context context)
    {
        return context.getExternalFilesDir(null) + "/crash_dump/" + getVersionCode(context);
    }

    /**
     * Gives the canonical path of the app's external files directory. It returns null when there
     * is no context, no directory, or when resolving the path throws IOException.
     */
    public static String getExternalFilesDir()
    {
        try
        {
            if (mContext != null && mContext.getExternalFilesDir(null) != null)
                return mContext.getExternalFilesDir(null).getCanonicalPath();
        }
        catch (IOException e)
        {
        }

        Log.d(TAG, "Can't get path to external files directory");
        return null;
    }

    /**
     * Multiplies as long, because an int would overflow. For example, 2,000,000,000 seconds times
     * 1000 exceeds the int range. The result uses the default locale and time zone in SHORT style.
     */
    public static String getLocalizedDateTime(int seconds)
    {
        long millis = (long)seconds * 1000;

        Format df = DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT);

        return df.format(new Date(millis));
    }

    public static SylarixActivity getApplicationActivity()
    {
        return mActivity;
    }

    public static Context getApplicationContext()
    {
        return mContext;
    }

    /**
     * Returns null before any onCreate has set the context. Otherwise it loads the default
     * SharedPreferences once and returns the same instance after that.
     */
    public static SharedPreferences getPreferences()
    {
        if (mContext == null)
            return null;

        if (mPreferences == null)
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        return mPreferences;
    }

    /**
     * Looks up a string resource by name in this package. An unknown name (id 0) or any exception,
     * including one from a null context, gives defaultValue.
     */
    public static String getString(String key, String defaultValue)
    {
        try
        {
            int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());

            if (id == 0)
                return defaultValue;
            else
                return mContext.getResources().getString(id);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    public static int getVersionCode()
    {
        return getVersionCode(mContext);
    }

    /**
     * Falls back to 1 on any failure, including a null context. The crash dump path then ends in
     * "/1".
     */
    public static int getVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            return 1;
        }
    }

    /**
     * Only NameNotFoundException is caught here. A null mContext still throws a
     * NullPointerException.
     */
    public static String getVersionName()
    {
        try
        {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "1.0.0";
        }
    }

    public static String getHandledUrl() { return handledUrl; };

    public static int getTimeZone()
    {
        // Offset in seconds from UTC now, DST included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static String getAndroidVersion()
    {
        try
        {
            return Build.VERSION.RELEASE;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static int getVersionSDK()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Accepts only the two installer package names below. An unknown installer, or an empty one
     * from getInstaller, gives false.
     */
    public static boolean IsValidInstaller()
    {
        String installer = getInstaller();
        return installer != null && !installer.isEmpty() && (installer.equals("com.android.vending") || installer.equals("com.amazon.venezia"));
    }

    /**
     * The check runs only while "_ValidatePackageName_" is true (the default) and the package name
     * is non-empty. Any other package name returns false and also sets "Banned", unless
     * "_ValidatePackageBannedOff_" is true.
     */
    public static boolean IsValidPackageName()
    {
        SharedPreferences pref = getPreferences();
        if (pref != null && pref.getBoolean("_ValidatePackageName_", true))
        {
            String currentSourcePath = getPackageName();
            if (currentSourcePath != null && !currentSourcePath.isEmpty())
            {
                if (!currentSourcePath.equals("com.sylarix.township") &&
                        !currentSourcePath.equals("com.sylarix.township.amazon") &&
                        !currentSourcePath.equals("com.sylarix.townshipfort"))
                {
                    if (!pref.getBoolean("_ValidatePackageBannedOff_", false) && !pref.getBoolean("Banned", false))
                        pref.edit().putBoolean("Banned", true).apply();
                    return false;
                }
            }
        }

        return true;
    }

    public static String getPackageName()
    {
        try
        {
            return mContext.getPackageName();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Normalises a null installer to "" and turns any exception into "", so callers only need to
     * test for empty.
     */
    public static String getInstaller()
    {
        try
        {
            String ret = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
            if (ret == null)
                ret = "";
            return ret;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns "unknown" until the activity, its GL view and that view's renderer all exist.
     */
    public static String getGpuInfo()
    {
        String result = "unknown";
        if (mActivity != null)
        {
            SylarixGLSurfaceView glView = mActivity.getGLView();
            if (glView != null && glView.getRenderer() != null)
                result = glView.getRenderer().getVersionInfo();
        }
        return result;
    }

    /**
     * Returns the total PSS of this process, which Debug.MemoryInfo reports in kilobytes. It needs
     * mContext to be set.
     */
    public static long getProcSize()
    {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        int id = android.os.Process.myPid();
        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(new int[]{
                id
        });
        return mi[0].getTotalPss();
    }

    /**
     * Builds a multi-line report: the first three lines of /proc/meminfo, then ActivityManager
     * figures, the heap limit, and free/total bytes of the data and external directories. Each
     * failed probe is logged or shown as "unknown" instead of stopping the report.
     */
    public static String getMemInfo()
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = "";
            int count = 0;
            while ((line = reader.readLine()) != null)
            {
                // Appends lines while count is 0, 1 or 2, then breaks on the fourth read.
                if (count++ < 3)
                    sb.append(line).append('\n');
                else
                    break;
            }
            reader.close();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Can't get meminfo: " + e.toString());
        }

        try
        {
            ActivityManager mg = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi=new ActivityManager.MemoryInfo();
            mg.getMemoryInfo(mi);
            // The line reads availMem/totalMem/threshold. totalMem is printed as 0 below SDK 16.
            sb.append("Minfo: ").append(mi.availMem).append('/').append(Build.VERSION.SDK_INT >= 16 ? mi.totalMem : 0).append('/').append(mi.threshold).append('\n');
        }
        catch (Exception e)
        {
            Log.e(TAG, "Can't get meminfo2: " + e.toString());
        }
        if (true)
        {
            sb.append("MLimit: ").append(getMemoryLimit()).append('\n');
        }
        if (true)
        {
            File intMem = Environment.getDataDirectory();
            sb.append("DataDir: ");
            if (intMem != null && intMem.exists())
                sb.append(intMem.getFreeSpace()).append("/").append(intMem.getTotalSpace());
            else
                sb.append("unknown");
            sb.append("\n");
            File extMem = getExternalFilesDir() != null ? new File(getExternalFilesDir()) : null;
            sb.append("ExtDir: ");
            if (extMem != null && extMem.exists())
                sb.append(extMem.getFreeSpace()).append("/").append(extMem.getTotalSpace())
                        .append("\tremovable: ").append(Environment.isExternalStorageRemovable())
                        .append("\temulated: ").append(Environment.isExternalStorageEmulated());
            else
                sb.append("unknown");
            sb.append("\n");
        }
        return sb.toString();
    }

    public static int getMemoryLimit()
    {
        return mMemoryLimit;
    }

    public static void killGameProcess()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reports received plus sent bytes since onCreate, in whole kilobytes. For example, 3000 +
     * 2000 bytes gives 5000 / 1024 = 4 KB. Outside debug builds the baselines stay 0, so the
     * totals count from the device's own counter start.
     */
    public static void checkTotalInternetTraffic()
    {
        if (TrafficStartRx != TrafficStats.UNSUPPORTED && TrafficStartTx != TrafficStats.UNSUPPORTED)
        {
            long total = TrafficStats.getTotalRxBytes() - TrafficStartRx;
            total += TrafficStats.getTotalTxBytes() - TrafficStartTx;
            total /= 1024;
            Log.d(TAG, "Internet traffic session: " + total + " KB");
            Dialogs.showAssertDialog("Internet traffic session", "Internet traffic session: " + total + " KB");
        } else
            Log.e(TAG, "Internet traffic stats UNSUPPORTED");
    }

    /**
     * Requires both the mounted state and a non-null app directory, since getExternalFilesDir can
     * return null even while storage reports mounted.
     */
    public static boolean checkExternalStorage(Context context)
    {
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state: " + state);

        return Environment.MEDIA_MOUNTED.equals(state) && context.getExternalFilesDir(null) != null;
    }

    /**
     * Equals 52,428,800 bytes. It is used when preferences are missing or hold no "MinFreeSpace"
     * entry.
     */
    private static final int DEFAULT_MIN_FREE_SPACE = 200 * 1024 * 1024 / 4;

    /**
     * Returns false when the external directory is missing or cannot be resolved. Otherwise it
     * compares its free bytes with the threshold.
     */
    public static boolean checkFreeSpace()
    {
        if (Sylarix.getExternalFilesDir() == null)
            return false;

        File extDir = new File(Sylarix.getExternalFilesDir());
        if (extDir.exists() == false)
            return false;

        SharedPreferences pref = Sylarix.getPreferences();
        int minFreeSpace = DEFAULT_MIN_FREE_SPACE;
        if (pref != null)
            minFreeSpace = pref.getInt("MinFreeSpace", DEFAULT_MIN_FREE_SPACE);

        return extDir.getFreeSpace() >= minFreeSpace;
    }

    /**
     * Checks each asset path stored in preferences. Empty paths are skipped, and a non-empty path
     * must name an existing, readable, non-empty file. Once ret turns false it stays false. With
     * no preferences the result is true.
     */
    public static boolean checkAssets()
    {
        SharedPreferences pref = Sylarix.getPreferences();

        if (pref != null)
        {
            boolean ret = true;
            for (String assetFileKey : new String[] { "main_file_path", "patch_file_path"} )
            {
                String path = pref.getString(assetFileKey, "");
                if (!path.isEmpty())
                {
                    File assetFile = new File(path);
                    ret = ret && assetFile.exists() && assetFile.canRead() && assetFile.length() > 0;
                    if (!ret)
                        Log.d(TAG, "Can't find/read assets file: " + path);
                }
            }
            return ret;
        }

        return true;
    }

    /**
     * The native build date must be exactly 11 characters, with a three-letter month first and the
     * year from index 7. Any other length skips the check and returns true.
     */
    public static boolean checkCurrentDate()
    {
        String buildDate = SylarixMarketing.nativeBuildDate();

        if (buildDate.length() != 11)
        {
            Log.d(TAG, "Unknown date format for build date. Ignored.");

            return true;
        }

        Calendar buildCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Integer buildYear;
        Integer buildMonth;

        switch (buildDate.substring(0,3).toLowerCase())
        {
            case "jan": buildMonth = 0; break;
            case "feb": buildMonth = 1; break;
            case "mar": buildMonth = 2; break;
            case "apr": buildMonth = 3; break;
            case "may": buildMonth = 4; break;
            case "jun": buildMonth = 5; break;
            case "jul": buildMonth = 6; break;
            case "aug": buildMonth = 7; break;
            case "sep": buildMonth = 8; break;
            case "oct": buildMonth = 9; break;
            case "nov": buildMonth = 10; break;
            case "dec": buildMonth = 11; break;
            default: buildMonth = 1;
        }

        try
        {
            // An unparsable year falls back to the constant in the catch block instead of failing
            // the check.
            buildYear = Integer.parseInt(buildDate.substring(7).trim());
        }
        catch (NumberFormatException e)
        {
            buildYear = 2015;
        }

        // Compares the first day of the build month with tomorrow. The check fails only when the
        // device clock is more than a day before that month began, so clocks set too early are
        // caught while time zone differences are tolerated.
        buildCalendar.set(buildYear, buildMonth, 1, 0, 0, 0);
        currentCalendar.add(Calendar.DATE, 1);

        if (currentCalendar.before(buildCalendar))
        {
            Log.d(TAG, "Build date is later than tomorrow: " +
                    buildCalendar.getTime().toString() + "/" +
                    currentCalendar.getTime().toString());

            return false;
        }

        return true;
    }

    /**
     * Any one of three signs counts as rooted: an "su" binary in a listed directory, "test-keys"
     * in the build tags, or the listed APK file being present.
     */
    private static boolean checkRooted()
    {
        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        for (String path : paths)
        {
            if (new File(path + "su").exists())
                return true;
        }
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys"))
            return true;
        return new File("/system/app/Superuser.apk").exists();
    }

    /**
     * Runs the file checks once and caches the result. resetDeviceRooted clears the cache so that
     * the next call checks again.
     */
    public static boolean deviceRooted()
    {
        if (isDeviceRooted < 0)
            isDeviceRooted = (byte)(checkRooted() ? 1 : 0);

        return isDeviceRooted == 1;
    }

    public static void resetDeviceRooted()
    {
        isDeviceRooted = -1;
    }

    /**
     * Decided once from the default display size: width at most 1024 or height at most 600 gives
     * true. For example, 1280x720 gives false and 1024x768 gives true. The first call also logs
     * getMemInfo.
     */
    public static boolean isMediumMemoryDevice()
    {
        if (mediumMemoryDevice < 0)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)Sylarix.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            mediumMemoryDevice = (metrics.widthPixels < 1025 || metrics.heightPixels < 601) ? (byte)1 : (byte)0;
            Log.d(TAG, "isMediumMemoryDevice=" + mediumMemoryDevice);
            Log.d(TAG, Sylarix.getMemInfo());
        }
        return mediumMemoryDevice == 1;
    }

    /**
     * Asks native code once and caches the result, so later calls cost no JNI crossing.
     */
    public static boolean isDebugBuild()
    {
        if (isDebug < 0)
            isDebug = (byte)(nativeIsDebugBuild() ? 1 : 0);

        return isDebug == 1;
    }

    public static boolean isSupportBuild()
    {
        if (isSupport < 0)
            isSupport = (byte)(nativeIsSupportBuild() ? 1 : 0);

        return isSupport == 1;
    }

    /**
     * Not cached: each call asks native code again.
     */
    public static boolean isMaybeCheater()
    {
        return nativeIsMaybeCheater();
    }

    /**
     * Records the URI, then handles it in steps. It may set "AndroidReturnUrlHandled" for the Play
     * Store build, stores any "city" query value as "friend_city_to_open", and routes "township"
     * URIs by authority.
     */
    public static void handleOpenUrl(final Uri uri)
    {
        if(uri != null)
        {
            handledUrl = uri.toString();

            SharedPreferences prefs = Sylarix.getPreferences();
            if(Sylarix.getStoreType() == STORE_TYPE_GOOGLE && prefs != null)
            {
                if(uri.getScheme().equals("fbYOUR_FACEBOOK_APP_ID")
                        && uri.getHost().equals("ts_return"))
                {
                    prefs.edit().putBoolean("AndroidReturnUrlHandled", true).apply();
                }
            }

            // getQueryParameter throws on opaque URIs, so the city is only read from hierarchical
            // ones.
            String city = uri.isHierarchical() ? uri.getQueryParameter("city") : null;
            if (prefs != null && city != null && !city.isEmpty())
            {
                prefs.edit().putString("friend_city_to_open", city).apply();
            }

            if(uri.getScheme().equals("township"))
            {
                // getAuthority and getPath may be null for some URIs, so the constants are
                // compared with them.
                if("go".equals(uri.getAuthority()))
                {
                    if("/notification".equals(uri.getPath()))
                    {
                        String type = uri.getQueryParameter("type");
                        String id = uri.getQueryParameter("id");
                        if(type != null && id != null)
                        {
                            try
                            {
                                int pushTypeId = Integer.parseInt(type);
                                switch (pushTypeId)
                                {
                                    case 10: // handle local notification
                                        SylarixNotifications.processLocalNotification(id);
                                        break;
                                    default:
                                        //ignore other types
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                Log.e(TAG, "Invalid number in notification id");
                            }
                        }
                    }
                }
                else if("fblaunch".equals(uri.getAuthority()))
                {
                    mFbDeeplinkUriPresent = true;
                }
                else
                {
                    Log.w(TAG, "Unknown uri authority: " + uri.getAuthority());
                }
            }
        }
    }

    /**
     * Passes the URI to the conversion tracker unless an "fblaunch" URI was already handled or
     * "_DisableHandelDeeplinkUri_" is true. handledUrl is updated in every non-null case, even
     * when processing is skipped.
     */
    public static void handleDeeplinkUri(final Uri uri)
    {
        if(uri != null)
        {
            handledUrl = uri.toString();

            if (mFbDeeplinkUriPresent)
            {
                Log.d(TAG, "Skipping processing of uri (deeplink already set for launcher): " + uri.toString());
                return;
            }

            SharedPreferences prefs = Sylarix.getPreferences();
            if (prefs != null)
            {
                if (!prefs.getBoolean("_DisableHandelDeeplinkUri_", false))
                {
                    Log.d(TAG, "Processing deeplink uri: " + uri.toString());
                    SylarixConversionTracker.setReferralUrl(uri);
                }
            }
        }
    }

    public boolean fbDeeplinkUriPresent()
    {
        return mFbDeeplinkUriPresent;
    }

    /**
     * Returns width over height of the default display in its current orientation. For example,
     * 1920x1080 gives about 1.78. A zero height gives 0.
     */
    public static float getDeviceAspect()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)Sylarix.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        if(metrics.heightPixels != 0)
        {
            return (float)metrics.widthPixels / metrics.heightPixels;
        }
        else
        {
            return 0.0f;
        }
    }

    /**
     * Densities below 0.99 are raised to 1.0, so a 0.75 density returns 1.0 while 2.0 stays 2.0.
     */
    public static float getDeviceNativeScale()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)Sylarix.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        return (metrics.density > 0.99f) ? metrics.density : 1.0f;
    }

    /**
     * Replaces each U+A750 with U+20BD before escaping. Calling unescapeEmoji on the result
     * restores the text, with U+20BD in place of U+A750.
     */
    public static String escapeEmoji(String str)
    {
        if(!str.isEmpty() && str.contains("\uA750"))
        {
            Log.d(TAG, "escapeEmoji: change \uA750 to \u20BD");
            str = str.replaceAll("\uA750", "\u20BD");
        }

        return ESCAPE_7BIT.translate(str);
    }

    public static String unescapeEmoji(String str)
    {
        return StringEscapeUtils.unescapeJava(str);
    }

    /**
     * Holds the class monitor so that two threads cannot both create and store an id. It returns
     * "" while no id is stored and the activity is under 20 seconds old, or was never created.
     * After that it stores Settings.Secure.ANDROID_ID and returns it.
     */
    public static String uniqueDeviceIdentifier()
    {
        synchronized ( Sylarix.class )
        {
            SharedPreferences pref = Sylarix.getPreferences();

            if (pref != null)
            {
                String id = pref.getString(UNIQUE_DEVICE_ID_PARAM, "");

                if (id.isEmpty() && mActivityCreatedTimestamp > 0)
                {
                    if (System.currentTimeMillis() - mActivityCreatedTimestamp > 20000)
                    {
                        id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                        pref.edit().putString(UNIQUE_DEVICE_ID_PARAM, id).apply();
                    }
                }
                return id;
            }
            else
            {
                return "";
            }
        }
    }

    /**
     * Overwrites the stored id under the same monitor as uniqueDeviceIdentifier. It requires
     * onCreate to have run, since the preferences are used without a null check.
     */
    public static void setUniqueDeviceIdentifier(String id)
    {
        synchronized ( Sylarix.class )
        {
            SharedPreferences pref = Sylarix.getPreferences();
            pref.edit().putString(UNIQUE_DEVICE_ID_PARAM, id).apply();
        }
    }

    public static boolean isGLThreadAvaiable()
    {
        if(mActivity != null && mActivity.getGLView() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Queues onto the GL view's thread. When the activity or its GL view is missing, the runnable
     * is dropped without notice.
     */
    public static void runOnGLThread(Runnable runnable)
    {
        if(mActivity != null && mActivity.getGLView() != null)
            mActivity.getGLView().queueEvent(runnable);
    }

    /**
     * Queues on the renderer instead of the view, and drops the runnable unless the activity, view
     * and renderer all exist.
     */
    public static void runOnRender(Runnable runnable)
    {
        if(mActivity != null && mActivity.getGLView() != null && mActivity.getGLView().getRenderer() != null)
            mActivity.getGLView().getRenderer().queueEvent(runnable);
    }

    public static String getDeviceLanguage()
    {
        try
        {
            return Locale.getDefault().getLanguage();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getManufacturer()
    {
        try
        {
            return Build.MANUFACTURER;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Scans every installed application for an exact package name. Any failure, such as a missing
     * activity, gives false.
     */
    public static boolean isPackageExisted(String targetPackage)
    {
        boolean found = false;
        try
        {
            List<ApplicationInfo> packages = getApplicationActivity().getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages)
            {
                if (packageInfo.packageName.equals(targetPackage))
                {
                    found = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            found = false;
        }
        return found;

    }

    public static String getDeviceName()
    {
        try
        {
            return Build.MODEL;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getStoreName()
    {
        return getString("app_store", "");
    }

    /**
     * Maps the "app_store" string resource to a STORE_TYPE constant. A missing resource gives ""
     * and so STORE_TYPE_OTHER.
     */
    public static int getStoreType()
    {
        switch(getStoreName())
        {
            case "Play Store":
                return STORE_TYPE_GOOGLE;
            case "Amazon":
                return STORE_TYPE_AMAZON;
            default:
                return STORE_TYPE_OTHER;
        }
    }

    public static String getFacebookAppPage()
    {
        return getString("FacebookAppPage", "");
    }

    public native static void    nativeScale(float scale);
    public native static void    nativeScaleBegin();
    public native static void    nativeScaleEnd();
    public native static void    nativeCancelMouse();
    public native static void    nativeResize(int width, int height);
    public native static void    nativeTouch(int type, int x, int y);
    public native static void    nativeResume();
    public native static void    nativePause();
    public native static void    nativeOnLowMemory();
    public native static void    nativeRotationChange();
    public native static void    nativeRender();
    public native static void    nativeTextFieldOnEnter();
    public native static void    nativeTextFieldChanged(String text);

    public native static void    nativeDisableInput(boolean disable);
    /**
     * The native call runs on the renderer queue, so it is ordered with other render work. It is
     * dropped if no renderer exists.
     */
    public static void    disableInput(final boolean disable)
    {
        runOnRender(new Runnable()
        {
            public void run()
            {
                nativeDisableInput(disable);
            }
        });
    }

    public native static void    nativeKeyDown(int keyCode);

    public native static void nativeMainThreadQueueExecute();
    public static void    mainThreadQueueExecute()
    {
        runOnGLThread(new Runnable()
        {
            public void run()
            {
                Sylarix.nativeMainThreadQueueExecute();
            }
        });
    }

    public static void setRenderOnRequest(boolean enabled)
    {
        if(mActivity != null)
            mActivity.setRenderOnRequest(enabled);
    }

    public static boolean isRenderOnRequest()
    {
        if(mActivity != null && mActivity.isRenderOnRequest())
            return true;
        return false;
    }

    public static void requestRender()
    {
        if(mActivity != null)
            mActivity.requestRender();
    }

    private static final int DEFAULT_MAX_LOGS_SIZE = 5 * 1024 * 1024;
    private static final int DEFAULT_MAX_LOGS_NUM = 5;

    /**
     * Enables on-request rendering and drives it with a timer that requests a frame every 1000 /
     * fps ms, for example every 33 ms at 30. Zero or a negative value turns the timer off and
     * turns on-request rendering off. It returns the previous limit, so a caller can restore it.
     */
    public static int limitRenderFps(int newFps)
    {
        synchronized ( Sylarix.class )
        {
            int oldFps = renderFps;
            renderFps = newFps <= 0 ? 0 : newFps;

            setRenderOnRequest(renderFps > 0);

            // The old timer is always cancelled first, so at most one timer requests renders at
            // any time.
            if(renderTimer != null)
            {
                renderTimer.cancel();
                renderTimer = null;
            }

            if (renderFps > 0)
            {
                renderTimer = new Timer();
                Log.d(TAG, "Scheduling up to " + renderFps + " renders per second");
                renderTimer.schedule( new java.util.TimerTask() { public void run() { Sylarix.requestRender(); } }, 0, 1000 / renderFps);
            }

            return oldFps;
        }
    };

    /**
     * On failure the method returns a fixed message string, not an empty string, so callers see it
     * as a country code.
     */
    public static String getLocaleCountryCode()
    {
        try
        {
            return mContext.getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception e)
        {
            return "Exception getLocaleCountryCode";
        }
    }

    public static String getInputText()
    {
        Log.e("DummyEdit", "getInputText not implemented");
        return "";
    }

    /**
     * Applied on the UI thread, because the edit control belongs to the view hierarchy. mActivity
     * must be non-null when this is called.
     */
    public static void setInputFlags(final int nativeFlags)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                DummyEdit edit = mActivity.getEdit();
                if (edit != null)
                    edit.setInputFlags(nativeFlags);
                else
                    Log.e("DummyEdit", "Attempt to set input flags when edit control not ready");
            }
        });
    }

    public static void setInputText(final String text)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                DummyEdit edit = mActivity.getEdit();
                if (edit != null)
                    edit.setInputText(text);
                else
                    Log.e("DummyEdit", "Attempt to set text when edit control not ready");
            }
        });
    }

    /**
     * Showing focuses the hidden edit control before asking for the keyboard. Hiding uses the
     * edit's window token and then gives focus back to the GL view. Both paths report through
     * mKbdState.
     */
    public static void toggleKeyboard(final boolean show)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                DummyEdit edit = mActivity.getEdit();
                if (edit == null)
                    Log.e("DummyEdit", "Attempt to toggle keyboard when edit control not ready");
                else if (show)
                {
                    edit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit, 0, mKbdState);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0, mKbdState);
                    mActivity.getGLView().requestFocus();
                }
            }
        });
    }
	
	/**
	 * Time in seconds when the installed-package cache may next be rebuilt. While it lies in the
	 * future, updateInstalledApps leaves the list as it is.
	 */
	private static long nextUpdateTime = 0;
	public static List<String> installedPackages  = new ArrayList<>();

	/**
	 * Rebuilds the list of non-system packages at most once every 15 seconds. A call at t=100 s
	 * rebuilds it, and calls before t=115 s do nothing.
	 */
	public static void updateInstalledApps()
	{
		long now = System.currentTimeMillis() / 1000;

		if (nextUpdateTime <= now) {
			nextUpdateTime = 15 + now;

			installedPackages.clear();
			PackageManager pm = mContext.getPackageManager();
			List<ApplicationInfo> packageInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo info : packageInfoList) {
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					installedPackages.add(info.packageName);
				}
			}
		}
	}

	/**
	 * Reads only the cached list, so it returns false until updateInstalledApps has filled it.
	 */
	public static boolean haveInstalledApp(String packageId)
    {
        return installedPackages.contains(packageId);
    }

    /**
     * Stores 0 before probing, so an exception leaves a cached false. Below KitKat the answer is
     * false. Otherwise it is true only when the platform's "config_showNavigationBar" boolean is
     * set.
     */
    public static boolean immersiveModeAvailable()
    {
        if (immersiveModeAvailable < 0)
        {
            immersiveModeAvailable = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                try
                {
                    int resourceId = mContext.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                    boolean hasNavBar = resourceId > 0 && mContext.getResources().getBoolean(resourceId);
                    immersiveModeAvailable = (byte)(hasNavBar ? 1 : 0);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error while checking for immersive mode "  + e.getMessage());
                }
            }

            Log.d(TAG, "Immersive mode: " + immersiveModeAvailable );
        }

        return immersiveModeAvailable == 1;
    };

	/**
	 * The dialog cannot be cancelled. Its only button dismisses it and finishes the given
	 * activity.
	 */
	public static void showCloseDialog(final Activity activity, final String title, final String message)
	{
		final String close = Util.getText("CloseButton");
		AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(activity);
		builder.setMessage(message)
			.setCancelable(false)
			.setTitle(title)
			.setPositiveButton(close, new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int i )
				{
					dialog.dismiss();
					activity.finish();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

    public final static int STORE_TYPE_OTHER = 0;
    public final static int STORE_TYPE_GOOGLE = 1;
    public final static int STORE_TYPE_AMAZON = 2;
    public final static int STORE_TYPE_APPLE = 3;

    /**
     * Matches the manufacturer exactly, and the model either exactly or by its "KF" prefix.
     */
    public static boolean isKindleFire()
    {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") ||
                Build.MODEL.startsWith("KF"));
    }

    /**
     * Asks native code only on the first call, then returns the cached answer.
     */
    public static boolean IsChineseJurisdiction()
    {
        if (hasReadChineseJurisdiction)
            return chineseJurisdiction;

        hasReadChineseJurisdiction = true;

        return chineseJurisdiction = nativeIsChineseJurisdiction();
    }

    /**
     * True when the aspect is in (0, 1.2], for example 1.0 for a square display, or when the
     * screen layout size is large or bigger.
     */
    public static boolean isDeviceTablet()
    {
        float aspect = getDeviceAspect();

        return aspect > 0 && aspect <= 1.2f || (getApplicationActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * With no context this returns true, so callers treat the screen as active. Before KitKat
     * Watch the older isScreenOn is used.
     */
    public static boolean isInteractive()
    {
        if (mContext == null)
        {
            Log.d(TAG, "Attempt to check interactive state with null context");
            return true;
        }

        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive();
    }

    /**
     * @return true if the current process is the HockeyApp process (name ends with ":HockeyApp")
     */
    @SuppressWarnings("unused")
    public static boolean isHockeyAppApplication(Context context)
    {
        int pid = android.os.Process.myPid();
        // Stays "" if the process list lookup fails or holds no entry for this pid, and then the
        // method returns false.
        String proc = "";

        try
        {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : procList) {
                if (processInfo.pid == pid) {
                    proc = processInfo.processName;
                    break;
                }
            }
        }
        catch (Exception ignored)
        {
        }

        return proc.endsWith(":HockeyApp");
    }

    /**
     * Writes each file as a top-level entry named by its file name, so two files with the same
     * name throw ZipException on the second entry. Any IOException is logged and gives null.
     */
    public static File zip(ArrayList<File> files, String zipPath)
    {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath)))
        {
            for (int i = 0; i < files.size(); i++)
            {
                byte[] buffer = new byte[1024];
                try (FileInputStream in = new FileInputStream(new File(files.get(i).getPath())))
                {
                    out.putNextEntry(new ZipEntry(files.get(i).getName()));
                    int len;
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                    out.closeEntry();
                }
            }
            return new File(zipPath);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
}
