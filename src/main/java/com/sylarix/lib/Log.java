/*
 * Routes every log call to native code with its level, tag and capture time, but only ever on the
 * GL thread. Calls made while that thread is unavailable are queued. The next call that finds it
 * available flushes the queue ahead of its own message, so queued messages print first and in
 * arrival order. Every level method returns 0.
 */
package com.sylarix.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Log
{
  private Log() { }

  /**
   * The levels equal the android.util.Log constants and are handed to native code unchanged.
   */
  public static final int VERBOSE = android.util.Log.VERBOSE;
  public static final int DEBUG = android.util.Log.DEBUG;
  public static final int INFO = android.util.Log.INFO;
  public static final int WARN = android.util.Log.WARN;
  public static final int ERROR = android.util.Log.ERROR;

  private static ConcurrentHashMap<String,Boolean> stateCache = new ConcurrentHashMap<String,Boolean>(16, 0.8f, 2);
  /**
   * Unbounded FIFO of messages logged while no GL thread was available; emptied by flushLogs.
   */
  private static BlockingQueue<Message> msgCache = new LinkedBlockingQueue<Message>();

  private static class Message
  {
    private int level;
    private String tag;
    private String msg;
    private long timestamp;

    public Message(int level, String tag, long timestamp, String msg) {
      this.level = level;
      this.tag = tag;
      this.timestamp = timestamp;
      this.msg = msg;
    }

    public void print() {
      nativeLog(level, tag, timestamp, msg);
    }
  }

  private static void flushLogs() {
    // drainTo empties the queue into the list in FIFO order, so each queued message is printed
    // once.
    if(msgCache.isEmpty()) return;
    List<Message> msgList = new ArrayList<Message>();
    msgCache.drainTo(msgList);

    for(Message m:msgList) {
      m.print();
    }
  }

  public static int d(String tag, String msg) { return log(Log.DEBUG, tag, msg); }
  public static int e(String tag, String msg) { return log(Log.ERROR, tag, msg); }
  public static int i(String tag, String msg) { return log(Log.INFO, tag, msg); }
  public static int v(String tag, String msg) { return log(Log.VERBOSE, tag, msg); }
  public static int w(String tag, String msg) { return log(Log.WARN, tag, msg); }
  /**
   * With no message text, a "-" line is followed by the stack trace.
   */
  public static int w(String tag, Throwable throwable) { return w(tag, "-", throwable); }
  /**
   * wtf logs at ERROR level, like e.
   */
  public static int wtf(String tag, String msg) { return e(tag, msg); }
  public static int d(String tag, String msg, Throwable throwable) { return log(Log.DEBUG, tag, msg, throwable); }
  public static int e(String tag, String msg, Throwable throwable) { return log(Log.ERROR, tag, msg, throwable); }
  public static int i(String tag, String msg, Throwable throwable) { return log(Log.INFO, tag, msg, throwable); }
  public static int v(String tag, String msg, Throwable throwable) { return log(Log.VERBOSE, tag, msg, throwable); }
  public static int w(String tag, String msg, Throwable throwable) { return log(Log.WARN, tag, msg, throwable); }
  public static int wtf(String tag, String msg, Throwable throwable) { return e(tag, msg, throwable); }

  private static int log(final int level, final String tag, final String msg) {

    // The time is taken at the call, so a queued message keeps its original timestamp when printed
    // later.
    final long timestamp = System.currentTimeMillis();

    if(Sylarix.isGLThreadAvaiable()) {
      Sylarix.runOnGLThread(new Runnable() {
        public void run () {
          // Flushing first keeps earlier queued messages ahead of this one.
          flushLogs();
          nativeLog(level, tag, timestamp, msg);
        }
      });
    } else {
      try {
        // The queue is unbounded, so offer normally succeeds at once. With the thread's interrupt
        // flag set it throws; the message is then queued without waiting and the flag kept.
        msgCache.offer(new Message(level, tag, timestamp, msg), 100, TimeUnit.MILLISECONDS);
      } catch(InterruptedException e) {
        msgCache.offer(new Message(level, tag, timestamp, msg));
        Thread.currentThread().interrupt();
      }
    }
    return 0;
  }

  private static int log(final int level, final String tag, String msg, Throwable throwable) {
    // The stack trace goes on the lines after the message text.
    return log(level, tag, msg + '\n' + android.util.Log.getStackTraceString(throwable));
  }
  public static native void nativeLog(int level, String tag, long timestamp, String msg);
}
