/*
 * Tests of the game screen's glue between Android and the engine stub: touch, pinch and key input,
 * the soft keyboard and text field, the render loop and its frame pacing, the loading splash,
 * screenshots, notices driven by preferences, the permission flow, deep links, logging,
 * notifications, toasts, the device ID, Swrve and the installed-app list. Each test calls `open`
 * to build and resume the screen and drain the main looper. `onGL` queues work behind whatever is
 * already queued for the GL thread and waits for it, so an empty `onGL` acts as a barrier before
 * checking engine calls. `drawFrame` resizes the renderer to 8×4 and draws one frame with the
 * proxy `GL`.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.swrve.sdk.SwrveIAPRewards;
import com.sylarix.engine.Engine;
import com.sylarix.host.Start;
import com.sylarix.lib.ControlledRunnable;
import com.sylarix.lib.DummyEdit;
import com.sylarix.lib.IEventTracker;
import com.sylarix.lib.LoadingView;
import com.sylarix.lib.Log;
import com.sylarix.lib.SwrveSDKWrapper;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixConversionTracker;
import com.sylarix.lib.SylarixGLSurfaceView;
import com.sylarix.lib.SylarixNotifications;
import com.sylarix.lib.SylarixRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /** The GL the renderer is handed on the GL thread: Robolectric's GLES20 (no GPU, so no pixels). */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, m, a) -> {
                // Only `glReadPixels` and `glGetString` are forwarded to Robolectric's GLES20, the
                // first so screenshots receive a buffer. Every other GL call does nothing and
                // returns null.
                if (m.getName().equals("glReadPixels"))
                    GLES20.glReadPixels((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3], (Integer) a[4], (Integer) a[5], (Buffer) a[6]);
                return m.getName().equals("glGetString") ? GLES20.glGetString((Integer) a[0]) : null;
            });

    /**
     * `controller` and `game` are set by `open` and belong to the current test only.
     */
    private ActivityController<CyleDorActivity> controller;
    private CyleDorActivity game;

    @Before
    public void setUp() {
        Engine.clear();
        // The splash is removed before each test so a splash left from an earlier test cannot
        // change the frame's child counts.
        LoadingView.RemoveView();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(CyleDorActivity.class, intent).setup();
        game = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs r on the GL thread after what was queued before, and waits. */
    private void onGL(final Runnable r) {
        // `waitFinish` must return true, otherwise the GL thread never ran `r` and the checks
        // after it would be racing.
        ControlledRunnable cr = new ControlledRunnable() {
            @Override
            public void controlledRun() {
                r.run();
            }
        };
        game.getGLView().queueEvent(cr);
        assertTrue(cr.waitFinish());
    }

    private void drawFrame() {
        final SylarixRenderer r = game.getGLView().getRenderer();
        onGL(() -> {
            // The fixed 8×4 surface is why the expected resizes are `[8, 4]` and the screenshot is
            // 8 by 4 pixels.
            r.onSurfaceChanged(GL, 8, 4);
            r.onDrawFrame(GL);
        });
    }

    private static int count(String call) {
        return Engine.calls(call).size();
    }

    private static MotionEvent touch(int action, float... xy) {
        // `xy` holds x,y pairs, one per pointer, with pointer ids 0 to n-1. For example,
        // `touch(ACTION_MOVE, 100, 100, 550, 100)` gives two pointers, at (100,100) and (550,100).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesPinchesAndKeysReachTheEngine() {
        open(new Intent());
        SylarixGLSurfaceView view = game.getGLView();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
        // a second finger: touch cancelled, pinch
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The `0x100` puts pointer index 1 into the action's pointer-index bits, which start at
        // bit 8.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, 100, 100, 400, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 550, 100));
        // The expected scale factors 1.0 and 2.0 match finger spreads of 450 and then 900 pixels,
        // each measured against the first two-finger move's 450.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 1000, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 0x100, 100, 100, 1000, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // The barrier lets the queued input reach the engine before the recorded calls are read.
        onGL(() -> { });

        // Each touch is `[action, x, y]`, with the `MotionEvent` codes 0 down, 2 move and 1 up.
        // The second gesture records only its down; the second finger cancels it and starts the
        // pinch.
        assertEquals(Arrays.asList("Sylarix.nativeTouch[0, 10, 20]", "Sylarix.nativeTouch[2, 15, 25]",
                "Sylarix.nativeTouch[1, 15, 25]", "Sylarix.nativeTouch[0, 100, 100]"), Engine.calls("Sylarix.nativeTouch"));
        assertEquals(1, count("Sylarix.nativeCancelMouse"));
        assertEquals(1, count("Sylarix.nativeScaleBegin"));
        assertEquals(Arrays.asList("Sylarix.nativeScale[1.0]", "Sylarix.nativeScale[2.0]"), Engine.calls("Sylarix.nativeScale"));
        assertEquals(1, count("Sylarix.nativeScaleEnd"));
        assertEquals(Arrays.asList("Sylarix.nativeKeyDown[" + KeyEvent.KEYCODE_A + "]"), Engine.calls("Sylarix.nativeKeyDown"));
    }

    @Test
    public void keyboardAndTextFieldFollowTheEngine() {
        // asked for before the screen has made its text field: nothing happens
        Sylarix.onCreate(Robolectric.buildActivity(CyleDorActivity.class).get());
        // At this point the activity is only created, not set up, so it has no text field yet.
        Sylarix.toggleKeyboard(true);
        open(new Intent());
        DummyEdit edit = game.getEdit();
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);

        Sylarix.toggleKeyboard(true);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(edit.hasFocus());

        Sylarix.setInputFlags(DummyEdit.INPUT_NUMBER);
        Sylarix.setInputText("12");
        // The engine answers `true` to the const lookup before `onLoadConsts` runs.
        Engine.answers.put("Sylarix.nativeGetConstBool", true);
        Sylarix.onLoadConsts();
        idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals("12", edit.getText().toString());

        Sylarix.setInputFlags(0);
        idle();
        // The text field already holds `12`, so after the filter the engine receives `123`.
        edit.getText().append("3\uD83D\uDE00"); // typed; the filter drops the emoji
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        onGL(() -> { });
        // Text changes and the enter action reach the engine via the GL thread, hence the barrier
        // above.
        assertEquals(Arrays.asList("Sylarix.nativeTextFieldChanged[123]"), Engine.calls("Sylarix.nativeTextFieldChanged"));
        assertEquals(1, count("Sylarix.nativeTextFieldOnEnter"));

        // Back closes the keyboard: keys go to the GL view again
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(game.getGLView().hasFocus());
        Sylarix.toggleKeyboard(false);
        idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void renderLoopAndRenderControl() {
        open(new Intent());
        final SylarixRenderer r = game.getGLView().getRenderer();
        final List<String> ran = new ArrayList<String>();
        // The two queues differ. After the first frame only the GL-thread task has run, on a
        // thread named `GLThread…`; the render task runs with a later frame. That first frame also
        // made no resize or render call to the engine.
        Sylarix.runOnRender(() -> ran.add("render"));
        Sylarix.runOnGLThread(() -> ran.add(Thread.currentThread().getName()));
        Sylarix.disableInput(true);
        onGL(() -> {
            r.onSurfaceCreated(GL, null);
            r.onSurfaceChanged(GL, 480, 800);
            r.onDrawFrame(GL);
        });
        assertEquals(1, ran.size());
        assertTrue(ran.get(0).startsWith("GLThread"));
        assertEquals(0, count("Sylarix.nativeResize") + count("Sylarix.nativeRender"));

        drawFrame();
        drawFrame();
        // Two frames give two resizes and two renders but only one `nativeInit`. The input disable
        // asked for earlier arrives as a single engine call.
        assertEquals(Arrays.asList("Sylarix.nativeResize[8, 4]", "Sylarix.nativeResize[8, 4]"), Engine.calls("Sylarix.nativeResize"));
        assertEquals(1, count("Sylarix.nativeInit"));
        assertEquals(2, count("Sylarix.nativeRender"));
        assertEquals("render", ran.get(1));
        assertEquals(Arrays.asList("Sylarix.nativeDisableInput[true]"), Engine.calls("Sylarix.nativeDisableInput"));
        assertEquals("vendor=- renderer=- version=- 4x8", Sylarix.getGpuInfo());

        // frame pacing: a frame waits for two vsyncs, at most 20 ms
        long t0 = System.nanoTime();
        for (int i = 0; i < 5; i++) {
            r.onSynced();
            r.onSynced();
            r.onDrawFrame(GL);
            r.onRendered();
        }
        long paced = System.nanoTime() - t0;
        t0 = System.nanoTime();
        for (int i = 0; i < 5; i++) {
            r.onDrawFrame(GL);
            r.onRendered();
        }
        assertTrue(System.nanoTime() - t0 >= 5 * 19000000L);
        assertTrue(paced < 5 * 19000000L);

        Sylarix.setRenderOnRequest(true);
        assertTrue(Sylarix.isRenderOnRequest());
        // `limitRenderFps(50)` returns 0 and `limitRenderFps(0)` returns 50, the earlier limit.
        // Afterwards render-on-request reads false.
        assertEquals(0, Sylarix.limitRenderFps(50));
        assertEquals(50, Sylarix.limitRenderFps(0));
        assertFalse(Sylarix.isRenderOnRequest());
        // The main-thread queue reaches the engine on the GL thread, hence the barrier before
        // counting.
        Sylarix.mainThreadQueueExecute();
        onGL(() -> { });
        assertEquals(1, count("Sylarix.nativeMainThreadQueueExecute"));
    }

    @Test
    public void loadingSplashShowsAndHides() {
        open(new Intent());
        // The splash is the frame's third child. `Hide` takes it out, and the next frame reports
        // the hiding to the engine and re-enables input.
        LoadingView splash = (LoadingView) game.GetParentFramelayout().getChildAt(2);
        assertNotNull(splash.getDrawable());
        LoadingView.Hide();
        assertEquals(2, game.GetParentFramelayout().getChildCount());
        drawFrame();
        assertEquals(1, count("Sylarix.nativeLoadingViewWasHidden"));
        assertEquals(Arrays.asList("Sylarix.nativeDisableInput[false]"), Engine.calls("Sylarix.nativeDisableInput"));

        // Showing twice adds only one splash, and `RemoveView` takes it away again.
        LoadingView.ShowInstant(game);
        LoadingView.Show(game);
        assertEquals(3, game.GetParentFramelayout().getChildCount());
        LoadingView.RemoveView();
        assertEquals(2, game.GetParentFramelayout().getChildCount());
    }

    @Test
    public void screenshotWritesTheNextGameFrame() {
        open(new Intent());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        CyleDorActivity.ScreenShot(png.getPath());
        // Asking for a shot writes nothing by itself; the file appears with the next drawn frame.
        assertFalse(png.exists());
        drawFrame();
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertEquals(8, shot.getWidth());
        assertEquals(4, shot.getHeight());

        // a shot asked for while the last one is handed over comes with the next frame
        SylarixRenderer r = game.getGLView().getRenderer();
        int[] shots = new int[1];
        // The outer callback runs with the first frame and asks for a shot from inside the
        // handover. That inner request is served by the second frame, so the counter ends at
        // exactly 1.
        r.createOpenGlBitmap(() -> r.createOpenGlBitmap(() -> shots[0]++));
        drawFrame();
        drawFrame();
        assertEquals(1, shots[0]);
    }

    @Test
    public void freezeAndMaintenanceNoticesFollowThePreference() {
        Engine.answers.put("AnyChannel.nativeIsLogin", true);
        // A value of -1 gives the maintenance notice. After a pause and resume, 2 dismisses it and
        // 3 shows the warning, whose back key goes home, finishes the screen and kills the
        // process.
        Sylarix.getPreferences().edit().putInt("showForbidden", -1).commit();
        open(new Intent());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护公告", shadowOf(notice).getTitle().toString());

        Sylarix.getPreferences().edit().putInt("showForbidden", 2).commit();
        controller.pause().resume();
        assertFalse(notice.isShowing());

        Sylarix.getPreferences().edit().putInt("showForbidden", 3).commit();
        controller.pause().resume();
        notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("警告！！！", shadowOf(notice).getTitle().toString());
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The preference is removed so later tests do not open with a notice.
        Sylarix.getPreferences().edit().remove("showForbidden").commit();
    }

    @Test
    public void permissionIsAskedForThenTheActionRuns() {
        open(new Intent());
        final int[] runs = new int[1];
        Runnable action = () -> runs[0]++;
        String perm = Manifest.permission.CAMERA;
        Sylarix.PermissionGranted(perm, "ask", "denied", action);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ask", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(perm, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(game).getLastRequestedPermission().requestCode;
        game.onRequestPermissionsResult(code, new String[] { perm }, new int[] { PackageManager.PERMISSION_GRANTED });
        // A repeated grant result for the same request runs the action only once.
        game.onRequestPermissionsResult(code, new String[] { perm }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(1, runs[0]);

        // refused: the denied dialog, whose button runs the action anyway
        Sylarix.PermissionGranted(perm, "ask", "denied", action);
        // A refusal shows the denied dialog, and its button still runs the action.
        game.onRequestPermissionsResult(code, new String[] { perm }, new int[] { PackageManager.PERMISSION_DENIED });
        idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("denied", shadowOf(denied).getMessage().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, runs[0]);

        // refused before: no new request, the denied dialog at once
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        Sylarix.PermissionGranted(perm, "ask", null, action);
        idle();
        assertEquals("denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once the permission is held, the action runs at once without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        Sylarix.PermissionGranted(perm, "ask", "denied", action);
        assertEquals(3, runs[0]);
    }

    @Test
    public void deepLinksFromTheScreensIntents() {
        final List<Uri> referrals = new ArrayList<Uri>();
        // The proxy tracker records every referral URL it is given. Every other method returns
        // null, except that `getTrackerName` returns `deeplinks`.
        SylarixConversionTracker.addListener((IEventTracker) Proxy.newProxyInstance(IEventTracker.class.getClassLoader(),
                new Class<?>[] { IEventTracker.class }, (p, m, a) -> {
                    if (m.getName().equals("setReferralUrl"))
                        referrals.add((Uri) a[0]);
                    return m.getName().equals("getTrackerName") ? "deeplinks" : null;
                }));
        // The encoded `Berry%20Town` is stored decoded as the city to open. The `id` of 7 ends up
        // as the `eventId` in the last local notification's data.
        Uri link = Uri.parse("township://go/notification?type=10&id=7&city=Berry%20Town");
        open(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(link.toString(), Sylarix.getHandledUrl());
        assertEquals("Berry Town", Sylarix.getPreferences().getString("friend_city_to_open", ""));
        assertTrue(SylarixNotifications.getLastLocalNotificationData().contains("\"eventId\":\"7\""));
        assertEquals(Arrays.asList(link), referrals);

        // launched from Facebook: no referrals from then on
        Uri fb = Uri.parse("township://fblaunch");
        // A new intent replaces the screen's intent and is handled as well. After the Facebook
        // launch link, referrals stay at one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, fb));
        assertEquals(fb.toString(), Sylarix.getHandledUrl());
        assertEquals(fb, game.getIntent().getData());
        assertEquals(1, referrals.size());

        Uri bare = Uri.parse("township:go"); // no authority
        controller.newIntent(new Intent(Intent.ACTION_VIEW, bare));
        assertEquals(bare.toString(), Sylarix.getHandledUrl());
    }

    @Test
    public void logLinesReachTheEngineOnTheGLThread() {
        open(new Intent());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Restoring `System.out` through `onGL` waits until work already queued on the GL thread
        // has run, so the logged line is captured before the stream is swapped back.
        System.setOut(new PrintStream(printed, true));
        Log.w("Game", "hello engine");
        onGL(() -> System.setOut(out));
        assertTrue(printed.toString().contains("W/Game: hello engine"));
    }

    @Test
    public void messagesDeviceIdAndSwrve() {
        open(new Intent());
        Sylarix.ShowUserAlert("Alert", "Message", "other");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert is posted as a notification whose title is the first argument.
        assertEquals("Alert", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Sylarix.showDebugToast("one");
        // The second toast appears only after 2 s and is prefixed with `Warning:`.
        Sylarix.ToastAfterCreate("two"); // 2 s later
        idle();
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Warning:two", ShadowToast.getTextOfLatestToast());

        assertEquals("", Sylarix.uniqueDeviceIdentifier()); // not in the first 20 s
        Sylarix.setUniqueDeviceIdentifier("device-1");
        assertEquals("device-1", Sylarix.uniqueDeviceIdentifier());

        // Swrve is ready while the screen lives. The purchase call logs under the `SwrveSDK` tag,
        // and destroying the screen makes it not ready.
        assertTrue(SwrveSDKWrapper.isReady());
        SwrveSDKWrapper.iapGPlay("pack", 0.99, "USD", new SwrveIAPRewards(), "o-1", "cash");
        assertTrue(ShadowLog.getLogsForTag("SwrveSDK").stream().anyMatch(l -> l.msg.startsWith("iapPlay cash")));
        controller.pause().stop().destroy();
        assertFalse(SwrveSDKWrapper.isReady());

    }

    private static void install(String name, int flags) {
        // Each fake package carries its own application flags, so a system app can be told apart
        // from a user-installed one.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void installedApps() throws Exception {
        open(new Intent());
        install("com.example.friend", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // The private refresh time is set to 0 so the next `updateInstalledApps` really refreshes.
        // System apps are left out of the installed list but still count as existing. A package
        // added after the refresh is not seen until the interval has passed.
        java.lang.reflect.Field refreshed = Sylarix.class.getDeclaredField("nextUpdateTime");
        refreshed.setAccessible(true);
        refreshed.set(null, 0L); // as if 15 s had passed
        Sylarix.updateInstalledApps();
        assertTrue(Sylarix.haveInstalledApp("com.example.friend"));
        assertFalse(Sylarix.haveInstalledApp("com.example.system"));
        assertTrue(Sylarix.isPackageExisted("com.example.system"));
        assertFalse(Sylarix.isPackageExisted("com.example.none"));
        install("com.example.later", 0);
        Sylarix.updateInstalledApps(); // at most every 15 s
        assertFalse(Sylarix.haveInstalledApp("com.example.later"));
    }

    @Test
    public void launcherOnEthernetWithoutMobileDataWaits() {
        // With mobile selected, no mobile network info and Ethernet active, the launcher shows no
        // dialog and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Start.setNetwork("mobile");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        CyleDorLuancher launcher = Robolectric.buildActivity(CyleDorLuancher.class).setup().get();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
