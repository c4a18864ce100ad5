/*
 * Tests of the application's first start, the launcher's storage and network checks before it
 * opens the game screen, and the game screen's view layout and lifecycle calls into the engine
 * stub. `Start.setNetwork` picks the simulated connection before a launcher is built. `launch`
 * builds it and drains the main looper so its dialogs or activity start have happened. `press`
 * clicks a dialog's positive button and drains the looper again, so the launcher's reaction can be
 * checked at once.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sylarix.engine.Engine;
import com.sylarix.host.Start;
import com.sylarix.lib.DummyEdit;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixGLSurfaceView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CyleDorAppTest {

    @Before
    public void setUp() {
        Engine.clear();
        // Storage is mounted by default; one test overrides this to removed before launching.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void applicationStartPreparesFoldersAndPreferences() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CyleDorApplication);
        SharedPreferences prefs = Sylarix.getPreferences();
        // The application start stores the logs and dump folders in preferences and creates them.
        // The dump folder's last path segment is the version code, and `NotFirstRun` is set
        // afterwards.
        assertTrue(new File(prefs.getString("logs_path", "")).isDirectory());
        assertTrue(new File(Sylarix.REPORT_PATH).isDirectory());
        String dump = prefs.getString("dump_path", "");
        assertTrue(dump.endsWith("/" + Sylarix.getVersionCode()) && new File(dump).isDirectory());
        assertTrue(prefs.getBoolean("NotFirstRun", false));
    }

    private CyleDorLuancher launch(String network) {
        // The network has to be set before the launcher is built, since its checks run during
        // `setup` and the drained looper.
        Start.setNetwork(network);
        CyleDorLuancher launcher = Robolectric.buildActivity(CyleDorLuancher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private static void assertStartsGame(CyleDorLuancher launcher) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CyleDorActivity.class.getName(), next.getComponent().getClassName());
        // A successful start opens the game activity and finishes the launcher, so the launcher
        // does not stay behind it.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void wifiStartsTheGameAtOnce() {
        CyleDorLuancher launcher = launch("wifi");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStartsGame(launcher);
    }

    @Test
    public void mobileDataAsksBeforeStartingTheGame() {
        CyleDorLuancher launcher = launch("mobile");
        // On mobile data nothing starts until the dialog is confirmed; only its message's opening
        // text is compared.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("推荐使用WLAN"));
        press(dialog);
        assertStartsGame(launcher);

        // a phone without Wi-Fi asks the same
        Start.setNetwork("mobile");
        // With no Wi-Fi network info at all, mobile data still brings up a fresh dialog rather
        // than starting the game.
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Robolectric.buildActivity(CyleDorLuancher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSameDialog(dialog);
    }

    @Test
    public void noNetworkChecksAgainUntilOneAppears() {
        CyleDorLuancher launcher = launch("none");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("无可用网络"));
        // Confirming while there is still no network shows a new dialog and starts nothing. Once
        // Wi-Fi is set, confirming the latest dialog starts the game.
        press(dialog);
        assertNotSameDialog(dialog);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        Start.setNetwork("wifi");
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertStartsGame(launcher);
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNotSameDialog(AlertDialog old) {
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != old && again.isShowing());
    }

    @Test
    public void missingStorageClosesTheLauncher() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CyleDorLuancher launcher = launch("wifi");
        // With storage removed, the dialog's button finishes the launcher without starting the
        // game.
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void gameScreenLifecycle() {
        ActivityController<CyleDorActivity> controller = Robolectric.buildActivity(CyleDorActivity.class).setup();
        CyleDorActivity game = controller.get();
        // The text field sits below the GL view in the frame: index 0 is the edit and index 1 the
        // GL surface.
        FrameLayout frame = game.GetParentFramelayout();
        assertTrue(frame.getChildAt(0) instanceof DummyEdit);
        assertTrue(frame.getChildAt(1) instanceof SylarixGLSurfaceView);
        assertTrue(game.isActive());

        // The looper is advanced 2.1 s before the channel login call is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(Engine.calls("AnyChannel.nativeLogin").isEmpty());

        // Pause and stop make the screen inactive and send the engine's pause and the channel's
        // stop-session. `destroy` then sends the channel's destroy.
        controller.pause().stop();
        assertFalse(game.isActive());
        assertFalse(Engine.calls("Sylarix.nativePause").isEmpty());
        assertFalse(Engine.calls("AnyChannel.nativeStopSession").isEmpty());
        controller.destroy();
        assertFalse(Engine.calls("AnyChannel.nativeDestroy").isEmpty());
    }
}
