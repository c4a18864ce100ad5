/*
 * Gathers diagnostic files for a report and keeps the logs directory within limits. A bit mask
 * selects what collectLogs includes: save XML files under the "saves_path" preference, readable
 * .txt files in LOGS_PATH, local info with package.xml and a dump of all preferences, a fresh
 * logcat capture and the exception log. createLogsZip zips that list and then deletes the
 * temporary files it produced; both hold the class lock, so collections never overlap. cleanLogDir
 * trims a directory to a size and file-count budget. isEnabledFor and getEnabledFlags read the
 * mask stored under "AddLogFiles".
 */
package com.sylarix.lib;

import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LogHelper
{
  private static final String TAG = "LogHelper";
  /**
   * Each constant is a single bit, so flags combine with | and are tested with &.
   */
  public static final int GAME_INFO_XML =           0x00000001;
  public static final int LANDSCAPE_XML =           0x00000002;
  public static final int OTHER_LOGS_XML =          0x00000004;
  public static final int LOCAL_INFO_XML =          0x00000080;
  public static final int LOGCAT_LOG =              0x00000100;
  public static final int ANR_LOG =                 0x00000200;
  public static final int SEND_REPORT_LOG =         0x00000400;
  public static final int SEND_ON_CONNECT =         0x00000800;
  public static final int DUMPS_WITH_LOGS =         0x00001000;
  public static final int NO_ATTACH_TO_MAIL =       0x00004000;
  public static final int HELPSHIFT_LOG =           0x00008000;

  private static final String JOIN_FILE_NAME = "full_log.txt";
  private static final String LOGCAT_FILE_NAME = "syslog.txt";
  private static final String EXCEPTION_FILE_NAME = "except.log";
  private static final String PREFS_FILE_NAME = "prefs.txt";
  private static final String CASHOPERATIONS_FILE_NAME = "cashop.html";

  private static final int LOGCAT_LINE_LIMIT = 1024;
  private static final int LOGCAT_TIMEOUT = 10;

  /**
   * Adds the file only if result is non-null, both path parts are non-empty, and the file exists
   * and is readable; otherwise result is left unchanged.
   */
  public static void addFile(String file_path, String file_name, ArrayList<File> result) {
    if( result == null )
      return;

    if( file_path == null || file_path.isEmpty() || file_name == null || file_name.isEmpty() ) {
      return;
    }

    File file = new File(file_path, file_name);
    if(file.exists() && file.canRead())
      result.add(file);
  }

  public static void addLogFiles(ArrayList<File> result) {
    if( result == null )
      return;
    
    File logs_dir = new File(Sylarix.LOGS_PATH);
    // listFiles returns null if the logs directory is missing or unreadable: no files then.
    File[] files = logs_dir.listFiles();
    if (files == null)
      return;
    for(File file : files) {
      String filename = file.getName();
      // Any name ending in ".txt" qualifies, so full_log.txt and syslog.txt in the same folder are
      // included too when present.
      if(filename.endsWith(".txt") && file.canRead())
        result.add(file);
    }
  }

  protected static File saveLogcat() {
    // Below API 16 no capture is made and null is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN /* API 16 */) {
      return null;
    }
    File destFile = new File(Sylarix.LOGS_PATH, LOGCAT_FILE_NAME);
    // Old output is deleted first, so a file existing afterwards comes from this run.
    if (destFile.exists())
      destFile.delete();

    List<String> cmd = new ArrayList<String>();
    cmd.add("logcat");
    cmd.add("-v");
    cmd.add("threadtime");
    // Release builds keep only the last 1024 lines. Debug builds dump everything, silencing the
    // SylarixEngine tag.
    if (!Sylarix.isDebugBuild()) {
      cmd.add("-t");
      cmd.add(Integer.toString(LOGCAT_LINE_LIMIT));
    }
    cmd.add("-d");
    cmd.add("-f");
    cmd.add(destFile.getAbsolutePath());
    if (Sylarix.isDebugBuild()) {
      cmd.add("SylarixEngine:S");
    }
    // "*:D" sets debug as the minimum level for all other tags.
    cmd.add("*:D");

    // Logcat runs on its own thread so that the wait below can be bounded.
    ProcessCallable pc = new ProcessCallable(cmd, null, true);
    FutureTask<Integer> task = new FutureTask<Integer>(pc);
    Thread t = new Thread(task, "log getter");
    t.start();

    try {
      // Waits up to 10 seconds; a missing or nonzero exit code is only logged, and whatever file
      // logcat wrote is still returned.
      Integer code = task.get(LOGCAT_TIMEOUT, TimeUnit.SECONDS);
      if (code == null || code != 0) {
        Log.e(TAG, "Logcat exit code " + code);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error while waiting for logcat: "+e.toString());
      // On timeout or interruption, killProcess is called and the task is cancelled before the
      // method returns.
      if (!task.isDone()) {
        Log.d(TAG, "Cancelling task");
        pc.killProcess();
        task.cancel(true);
      }
    }
    return destFile.exists() ? destFile : null;
  }

  protected static File joinLogs() {
    try {
      File resultFile = new File(Sylarix.LOGS_PATH, JOIN_FILE_NAME);
      File dir = new File(Sylarix.LOGS_PATH);
      // full_log.txt is overwritten on each call, and every copied line ends with '\n'.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile, false))) {
        // A missing or unreadable directory makes listFiles return null; the resulting exception,
        // like any I/O error, is logged and null is returned.
        for(File sourceFile : dir.listFiles()) {
          String fileName = sourceFile.getName();
          // Takes names containing ".txt" anywhere, except the output file itself, which is being
          // written.
          if (!(fileName.contains(".txt") && !fileName.equals(JOIN_FILE_NAME))) continue;

          try (BufferedReader reader = new BufferedReader(new FileReader(sourceFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
              writer.write(line);
              writer.append('\n');
            }
          }
        }
      }
      return resultFile;
    } catch (Exception e) {
      Log.e(TAG, "joinLogs error: " + e.toString());
      return null;
    }
  }

  protected static void dumpSharedPrefs() {
    SharedPreferences prefs = Sylarix.getPreferences();
    if (prefs == null) return;

    File resultFile = new File(Sylarix.LOGS_PATH, PREFS_FILE_NAME);
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(resultFile, false))) {
      // Writes the whole preference map in its toString form.
      writer.write(prefs.getAll().toString());
    } catch (IOException e) {
      Log.e(TAG, "Can't dump preferences: " + e);
    }
  }

  /**
   * Orders files by name, descending.
   */
  protected static class FilenameComparator implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
      return file2.getName().compareTo(file1.getName());
    }
  }

  public static void cleanLogDir(File dir, int maxSize, int maxFiles) {

    if (dir == null || !dir.exists() || !dir.isDirectory()) return;

    File[] files = dir.listFiles();
    // An empty or unlistable directory still gets its temp files removed.
    if (files == null || files.length <= 0) {
      cleanTempLogs();
      return;
    }

    // .xml, .bak and .zip files are deleted regardless of the remaining budget.
    final String bigFilesRegexp = ".*\\.(?:xml|bak|zip)";
    final Pattern bigFilesPattern = Pattern.compile(bigFilesRegexp);

    // newest names first, so the oldest files are removed when limits run out
    Arrays.sort(files, new FilenameComparator());

    int restSize = maxSize;
    int restFiles = maxFiles;

    for (File file : files) {
      if (!file.isFile()) continue;

      // The budget is checked before a file is counted, so the last kept file can push the total
      // past maxSize; e.g. maxSize 1000, maxFiles 5 with c.txt and b.txt of 600 bytes and a.txt of
      // 10: c leaves 400, b is kept and leaves -200, a is deleted.
      if (restSize > 0 && restFiles > 0
        && !bigFilesPattern.matcher(file.getName()).matches()
        ) {
        restSize -= file.length();
        restFiles--;
      } else {
        Log.d(TAG, "Removing stale file " + file.getName());
        file.delete();
      }
    }

    // Temp files are removed from LOGS_PATH whatever dir was passed.
    cleanTempLogs();
  }

  public static void cleanTempLogs() {

    // The joined log, the logcat capture, the exception log and the preference dump, all in
    // LOGS_PATH.
    final String[] tempFiles = { JOIN_FILE_NAME, LOGCAT_FILE_NAME, EXCEPTION_FILE_NAME, PREFS_FILE_NAME };

    for (String fileName : tempFiles) {
      File file = new File(Sylarix.LOGS_PATH, fileName);
      if (file.exists()) {
        Log.d(TAG, "Removing temp file "+fileName);
        file.delete();
      }
    }
  }

  public static ArrayList<File> collectLogs(int logMask) {
    // Same lock as createLogsZip, which calls this while already holding it; Java monitors are
    // reentrant.
    synchronized(LogHelper.class) {
      ArrayList<File> result = new ArrayList<File>();
      // A zero or negative mask returns an empty list.
      if (logMask <= 0) return result;

      SharedPreferences prefs = Sylarix.getPreferences();
      String docsFolderPath = "";
      if (prefs != null) {
        // Without preferences the paths stay empty, and addFile then skips every file under them.
        docsFolderPath = prefs.getString("saves_path", "");
      }
      String downloadFolderPath = "";
      if (prefs != null) {
        downloadFolderPath = prefs.getString("download_path", "");
      }

      if( ( logMask & GAME_INFO_XML ) == GAME_INFO_XML) {
        addFile(docsFolderPath, "mGameInfo.xml", result);
        addFile(docsFolderPath, "mGameInfo.bak", result);
      }
      if( ( logMask & LANDSCAPE_XML ) == LANDSCAPE_XML) {
        addFile(docsFolderPath, "Landscape.xml", result);
      }
      if( ( logMask & OTHER_LOGS_XML ) == OTHER_LOGS_XML) {
        addLogFiles(result);
      }
      if( ( logMask & LOCAL_INFO_XML ) == LOCAL_INFO_XML) {
        addFile(docsFolderPath, "LocalInfo.xml", result);
        addFile(downloadFolderPath, "package.xml", result);
        // Preferences are dumped to prefs.txt first, so the addFile below can find it.
        dumpSharedPrefs();
        addFile(Sylarix.LOGS_PATH, PREFS_FILE_NAME, result);
      }
      if( ( logMask & LOGCAT_LOG ) == LOGCAT_LOG) {
        // The logcat capture can block this call for up to LOGCAT_TIMEOUT (10) seconds.
        File syslog = saveLogcat();
        if (syslog != null && syslog.exists() && syslog.canRead()) {
          result.add(syslog);
        }
      }
      if( ( logMask & SEND_REPORT_LOG ) == SEND_REPORT_LOG) {
        addFile(Sylarix.LOGS_PATH, EXCEPTION_FILE_NAME, result); // it even may not exist
      }
      return result;
    }
  }

  public static File createLogsZip(int logMask, String toFile) {
    synchronized(LogHelper.class) {
      File result = null;
      ArrayList<File> files = collectLogs(logMask);
      if (files != null && !files.isEmpty()) {
        // Temp files are removed only after zipping and only when something was collected; an
        // empty list returns null without cleanup.
        result = Sylarix.zip(files, toFile);
        cleanTempLogs();
      }
      return result;
    }
  }

  public static boolean isEnabledFor(int logType) {
    SharedPreferences prefs = Sylarix.getPreferences();
    // A missing preference store counts as disabled.
    if (prefs == null) return false;
    int enabledMask = prefs.getInt("AddLogFiles", 0 );
    // Every bit of logType must be set; e.g. a stored mask of 0x105 gives true for 0x104 and false
    // for 0x102.
    return (enabledMask & logType) == logType;
  }

  public static int getEnabledFlags() {
    SharedPreferences prefs = Sylarix.getPreferences();
    // Returns 0 when there is no preference store.
    return (prefs != null) ? prefs.getInt("AddLogFiles", 0) : 0;
  }
}
