/*
 * Tests LogHelper on files laid out under the application cache folder. It checks that
 * createLogsZip and collectLogs pick files by bit mask from the saves, download and logs folders,
 * and that cleanLogDir prunes a folder. Two static helpers create zero-filled files and reduce
 * file lists to sorted name sets, so the checks ignore order.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logs, saves and settings gathered for a problem report, and the logs folder kept small. */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    /**
     * Creates the folder if needed and writes size zero bytes; only the file's length matters to
     * the tests.
     */
    private static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    private static TreeSet<String> names(Collection<File> files) {
        TreeSet<String> names = new TreeSet<String>();
        for (File f : files)
            names.add(f.getName());
        return names;
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<String>(Arrays.asList(names));
    }

    @Test
    public void reportFilesByMaskAndTheirZip() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File saves = new File(cache, "saves"), download = new File(cache, "download"), logs = new File(Sylarix.LOGS_PATH);
        for (String name : new String[] { "mGameInfo.xml", "mGameInfo.bak", "Landscape.xml", "LocalInfo.xml" })
            file(saves, name, 1);
        file(download, "package.xml", 1);
        file(logs, "game.txt", 1);
        file(logs, "except.log", 1);
        // The saves and download folders are given through these preferences, so they are
        // committed before the zip is made.
        Sylarix.getPreferences().edit().putString("saves_path", saves.getPath())
                .putString("download_path", download.getPath()).commit();

        File zip = LogHelper.createLogsZip(LogHelper.GAME_INFO_XML | LogHelper.OTHER_LOGS_XML
                | LogHelper.LOCAL_INFO_XML | LogHelper.SEND_REPORT_LOG, new File(cache, "logs.zip").getPath());
        TreeSet<String> zipped = new TreeSet<String>();
        ZipFile z = new ZipFile(zip);
        for (java.util.zip.ZipEntry e : java.util.Collections.list(z.entries()))
            zipped.add(e.getName());
        z.close();
        // Landscape.xml is left out because its mask is not passed; prefs.txt is not written by
        // the test, so createLogsZip makes it.
        assertEquals(set("mGameInfo.xml", "mGameInfo.bak", "game.txt", "LocalInfo.xml", "package.xml", "prefs.txt", "except.log"), zipped);
        // the files written for the report are gone, the game's own logs stay
        assertEquals(set("game.txt"), names(Arrays.asList(logs.listFiles())));

        assertEquals(set("Landscape.xml"), names(LogHelper.collectLogs(LogHelper.LANDSCAPE_XML)));
        assertTrue(LogHelper.collectLogs(LogHelper.LOGCAT_LOG).isEmpty()); // no logcat on this host
        assertTrue(LogHelper.collectLogs(0).isEmpty());
        // The test expects null for SEND_REPORT_LOG alone once the first zip has removed
        // except.log.
        assertNull(LogHelper.createLogsZip(LogHelper.SEND_REPORT_LOG, new File(cache, "none.zip").getPath()));

    }

    @Test
    public void cleanLogDirKeepsTheNewestWithinSizeAndCount() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "oldlogs");
        file(dir, "log1.txt", 10);
        file(dir, "log2.txt", 60);
        file(dir, "log3.txt", 60);
        file(dir, "log4.zip", 1);
        file(dir, "log0.xml", 1);
        File syslog = file(new File(Sylarix.LOGS_PATH), "syslog.txt", 1);

        // Of five files sized 10, 60, 60, 1 and 1, the test expects only log2.txt and log3.txt to
        // stay with limits of 100 and 5. It also expects syslog.txt in LOGS_PATH, outside the
        // cleaned folder, to be deleted.
        LogHelper.cleanLogDir(dir, 100, 5);
        assertEquals(set("log2.txt", "log3.txt"), names(Arrays.asList(dir.listFiles())));
        assertFalse(syslog.exists());
        // Lowering the count to 1 leaves log3.txt alone.
        LogHelper.cleanLogDir(dir, 100, 1);
        assertEquals(set("log3.txt"), names(Arrays.asList(dir.listFiles())));
    }
}
