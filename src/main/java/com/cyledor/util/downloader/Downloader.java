package com.cyledor.util.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one file over HTTP in byte ranges, one thread per range. The progress of each range
 * is kept in a SQLite database, so a later run resumes where the last one stopped. Every chunk
 * written is reported to the handler as what=1, arg1=its size in bytes.
 */
public class Downloader {
	public static final int INIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int PAUSE = 3;
	/** PAUSE stops the running threads after their current chunk, and a download not yet begun. */
	public static volatile int state = INIT;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private DBHelper dbHelper;
	private List<Range> infos;
	/** Threads downloading; the database is kept open only while there are some. */
	private int running;

	/** One thread's part of the file: bytes start..end, of which complete are written. */
	private static class Range {
		int threadId, start, end, complete;

		Range(int threadId, int start, int end, int complete) {
			this.threadId = threadId;
			this.start = start;
			this.end = end;
			this.complete = complete;
		}
	}

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, String dbName, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dbHelper = new DBHelper(context, dbName);
		state = INIT;
	}

	/**
	 * Reads the saved ranges of this URL; on the first run asks the server for the size,
	 * pre-sizes the local file and saves the new ranges. Network work: not on the UI thread.
	 */
	public LoadInfo getDownloaderInfo() {
		infos = getInfos();
		if (infos.isEmpty()) {
			int fileSize = init();
			if (fileSize > 0) {
				int range = fileSize / threadcount;
				for (int i = 0; i < threadcount; i++) {
					int end = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
					infos.add(new Range(i, i * range, end, 0));
				}
				saveInfos();
			}
			return new LoadInfo(fileSize, 0);
		}
		int size = 0;
		int complete = 0;
		for (Range r : infos) {
			size += r.end - r.start + 1;
			complete += r.complete;
		}
		return new LoadInfo(size, complete);
	}

	/** Starts one thread per unfinished range, unless stopped since this Downloader was made. */
	public void download() {
		if (infos == null || state != INIT) {
			return;
		}
		state = DOWNLOADING;
		for (Range r : infos) {
			if (r.start + r.complete <= r.end) {
				synchronized (this) {
					running++;
				}
				new DownloadThread(r).start();
			}
		}
	}

	/** Drops the saved progress of a URL. */
	public void delete(String urlstr) {
		exec("delete from download_info where url=?", new Object[] { urlstr });
	}

	private synchronized void exec(String sql, Object[] args) {
		dbHelper.getWritableDatabase().execSQL(sql, args);
		closeIfIdle();
	}

	private void closeIfIdle() {
		if (running == 0) {
			dbHelper.close();
		}
	}

	private int init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlstr)
					.openConnection();
			connection.setConnectTimeout(20 * 1000);
			connection.setRequestMethod("HEAD");
			int fileSize = connection.getResponseCode() == HttpURLConnection.HTTP_OK
					? connection.getContentLength() : -1;
			connection.disconnect();
			if (fileSize <= 0) {
				return 0;
			}
			RandomAccessFile accessFile = new RandomAccessFile(localfile, "rw");
			accessFile.setLength(fileSize);
			accessFile.close();
			return fileSize;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	private synchronized List<Range> getInfos() {
		List<Range> list = new ArrayList<Range>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, complete_size from download_info where url=?",
				new String[] { urlstr });
		while (cursor.moveToNext()) {
			list.add(new Range(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3)));
		}
		cursor.close();
		closeIfIdle();
		return list;
	}

	private void saveInfos() {
		for (Range r : infos) {
			exec("insert into download_info(thread_id, start_pos, end_pos, complete_size, url) values (?,?,?,?,?)",
					new Object[] { r.threadId, r.start, r.end, r.complete, urlstr });
		}
	}

	private class DownloadThread extends Thread {
		private final Range r;

		DownloadThread(Range r) {
			this.r = r;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile file = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(20 * 1000);
				connection.setReadTimeout(60 * 1000);
				connection.setRequestProperty("Range", "bytes=" + (r.start + r.complete) + "-" + r.end);
				file = new RandomAccessFile(localfile, "rw");
				file.seek(r.start + r.complete);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while (state != PAUSE && (length = is.read(buffer)) != -1) {
					file.write(buffer, 0, length);
					r.complete += length;
					exec("update download_info set complete_size=? where thread_id=? and url=?",
							new Object[] { r.complete, r.threadId, urlstr });
					Message message = Message.obtain();
					message.what = 1;
					message.obj = urlstr;
					message.arg1 = length;
					mHandler.sendMessage(message);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
				synchronized (Downloader.this) {
					running--;
					closeIfIdle();
				}
			}
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, complete_size integer, url char)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
