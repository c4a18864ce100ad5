/*
 * Robolectric tests of the update check that the game activity runs when it starts, answered by an
 * UpdateServer on port 80. Each test publishes a version and an APK, opens the Host activity and
 * drives the resulting dialogs on the main looper. Host records the install intent and throws
 * Installed, so the flow stops there; idle swallows that throw. The tests cover which versions are
 * offered, where the download is saved, resuming after a cancel, server errors, a checksum
 * mismatch and low storage. tearDown sets Downloader.state to PAUSE and stops the server.
 */
package com.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cyledor.updateserver.UpdateServer;
import com.cyledor.util.downloader.Downloader;
import com.sylarix.township.cyledor.CyleDorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The update check and download that the game screen starts, against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionTaskTest {
	/**
	 * The app id the tests publish under; serverErrorIsShown publishes under a different id
	 * instead.
	 */
	private static final String APP = "YOUR_GAME_ID";

	/** Right after starting the installer the app calls System.exit(0): the test stops it there. */
	public static class Host extends CyleDorActivity {
		/**
		 * Set by startActivity. It stays null until the app starts an activity, which installed()
		 * checks.
		 */
		Intent install;

		@Override
		public void startActivity(Intent intent) {
			install = intent;
			throw new Installed();
		}
	}

	static class Installed extends RuntimeException {
	}

	private UpdateServer server;
	private Host act;
	private File apk;
	/**
	 * The running app's version code; offers are published at vc or at vc + 1.
	 */
	private int vc;

	@Before
	public void setUp() throws Exception {
		server = new UpdateServer(80);
		// The check runs at once, so that the test knows when it is done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		vc = VersionTask.getVersionCode(RuntimeEnvironment.getApplication());
		apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.apk");
		// The file the server serves: 64 KiB of random bytes from seed 1.
		// md5MismatchOffersADownloadAgain rewrites it with seed 2 after publishing.
		write(apk, 1);
		// Storage figures that let the space check pass; tooLittleSpaceIsShown lowers the free and
		// available counts to 1.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		Downloader.state = Downloader.PAUSE;
		server.stop();
	}

	@Test
	public void checkOffersOnlyANewerVersion() throws Exception {
		// The same version code must bring up no dialog. Only vc + 1 does, with the published text
		// as its message.
		server.publish(APP, vc, false, "same", apk);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.publish(APP, vc + 1, false, "新版本", apk);
		check();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
	}

	@Test
	public void downloadInstallsFromApkFolderAndACompleteFileAtOnce() throws Exception {
		server.publish(APP, vc + 1, false, "", apk);
		accept();
		until(this::installed);
		// Expected under apkPath on external storage, named package_versioncode.apk, e.g.
		// <package>_42.apk when vc + 1 is 42.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"apkPath/" + act.getPackageName() + "_" + (vc + 1) + ".apk");
		assertEquals(Uri.fromFile(saved), act.install.getData());
		assertEquals("application/vnd.android.package-archive", act.install.getType());
		assertEquals(apk.length(), server.served.get());

		// A second accept finds the complete file and installs it at once: the served count stays
		// at the file length.
		accept();
		VersionTask.mThread.join(20000);
		assertEquals(Uri.fromFile(saved), act.install.getData());
		assertEquals(apk.length(), server.served.get());
	}

	@Test
	public void cancelStopsTheDownloadAndTheNextOneResumes() throws Exception {
		server.publish(APP, vc + 1, false, "", apk);
		// 200 ms between chunks keeps the download running long enough to cancel it part way.
		server.setChunkDelay(200);
		accept();
		ProgressDialog first = VersionTask.dialog;
		// Waits up to about 10 s (1000 × 10 ms) for the first bytes to be served.
		for (int i = 0; i < 1000 && server.served.get() == 0; i++) {
			Thread.sleep(10);
		}
		first.cancel();
		idle();
		Thread.sleep(3500);
		idle();
		int done = first.getProgress();
		assertTrue(done < first.getMax());
		assertNull(act.install);

		server.setChunkDelay(0);
		server.served.set(0);
		accept();
		until(this::installed);
		// Only the missing bytes are served again: with 65536 bytes and 20000 already done, 45536
		// are served.
		assertEquals(apk.length() - done, server.served.get());
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		// A different app id makes the check fail. The toast must contain 1001, and no offer
		// dialog may appear.
		server.publish("other", vc + 1, false, "", apk);
		check();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("1001"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void md5MismatchOffersADownloadAgain() throws Exception {
		server.publish(APP, vc + 1, false, "", apk);
		// The content changes after publishing, so the downloaded file fails the check that the
		// test name refers to, and no install happens.
		write(apk, 2);
		accept();
		until(() -> message().startsWith("下载的文件校验失败"));
		assertNull(act.install);
		assertFalse(VersionTask.dialog.isShowing());

		// Restoring the seed-1 content lets the retry from the positive button pass and install.
		write(apk, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(this::installed);
	}

	@Test
	public void tooLittleSpaceIsShown() throws Exception {
		// Free and available counts of 1 stop the download before any byte is served.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
		server.publish(APP, vc + 1, false, "", apk);
		accept();
		VersionTask.mThread.join(20000);
		idle();
		assertTrue(message().startsWith("SD卡可用空间不足"));
		assertFalse(VersionTask.dialog.isShowing());
		assertEquals(0, server.served.get());
	}

	/** Opens the game screen, which checks for an update. */
	private void check() throws Exception {
		// setup brings the activity to resumed, which starts the check. idle then runs the posted
		// work, and AsyncTasks run inline because of setUp.
		act = Robolectric.buildActivity(Host.class).setup().get();
		idle();
	}

	private void accept() throws Exception {
		check();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private boolean installed() {
		return act.install != null;
	}

	private String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : shadowOf(d).getMessage().toString();
	}

	private static void idle() {
		try {
			// Installed, thrown from Host.startActivity while the looper runs, ends the idle
			// early. It is caught so the test can go on to its asserts.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Installed e) {
			// the app got as far as starting the installer
		}
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms, running the main looper each time, for up to 1000 rounds (about 20
		// s), then fails if done is still false.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void write(File f, int seed) throws Exception {
		// The same seed gives the same 64 KiB, so writing seed 1 again restores the published
		// content.
		byte[] b = new byte[64 * 1024];
		new Random(seed).nextBytes(b);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
	}
}
