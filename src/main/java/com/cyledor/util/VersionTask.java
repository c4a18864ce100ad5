/*
 * Checks a server for a newer build of the running app and, when the user accepts, downloads and
 * installs it. The constructor stores the context and the caller's VersionHandler in static
 * fields, doInBackground fetches and parses the JSON into the static version, and onPostExecute
 * shows the update dialog. Confirming calls processThread, which opens the progress dialog,
 * creates the static downloader and starts the download thread. mProHandler then advances the
 * progress bar and, at completion, checks the MD5 before opening the installer. Failures go back
 * through mHandler as what codes 5, 6 and 7, so the static fields must be set in that order before
 * any later step runs.
 */
package com.cyledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.cyledor.util.downloader.Downloader;
import com.cyledor.util.downloader.LoadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends AsyncTask<Void, Void, Void> {
	/**
	 * When true, onPostExecute shows the dialog even if the server's version code is not newer;
	 * set only by getVersionInstall.
	 */
	static boolean mIsTest = false;
	static Context mContext;// 上下文
	static Version version;// 版本信息
	static ProgressDialog dialog;// 进度条对话框
	static Downloader downloader;// 下载对象
	/**
	 * Set to false when the progress dialog is cancelled; nothing in this class reads it
	 * afterwards.
	 */
	static boolean isDownload = true;// 是否继续下载
	static LoadInfo loadInfo;// 下载信息
	/**
	 * Caller's handler that receives error codes 5 (server error), 6 (not enough storage) and 7
	 * (MD5 mismatch).
	 */
	static VersionHandler mHandler;
	/**
	 * Download thread started by processThread; the cancel listener checks it for null before
	 * pausing the download.
	 */
	public static Thread mThread;
	String url;// 请求的URL

	public VersionTask(String url, Context mContext, VersionHandler mHandler) {
		this.url = url;
		VersionTask.mContext = mContext;
		VersionTask.mHandler = mHandler;
	}

	/**
	 * 获取服务器返回的数据
	 * 
	 * @return 返回的字符串
	 * 
	 * */
	public String getData(final String request) {
		// Stays 0 if execute throws, though the catch returns null without reading it.
		int code = 0;
		try {
			HttpGet httpRequest = new HttpGet(request);
			// 设置参数
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Connection timeout is 20 s and the socket read timeout 60 s, so a stalled server
			// blocks the background thread for at most a minute per read.
			int timeoutConnection = 20 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 60 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpClientParams.setRedirecting(httpParameters, true);
			// set user agent
			String userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; MASM; .NET4.0C; .NET4.0E)";
			HttpProtocolParams.setUserAgent(httpParameters, userAgent);

			// 创建HTTP客户端
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse;

			// Locks this task while executing, so two calls on the same instance send their
			// requests one at a time.
			synchronized (this) {
				// 得到HTTP响应对象
				httpResponse = httpClient.execute(httpRequest);
			}
			code = httpResponse.getStatusLine().getStatusCode();
			// 判断是否请求成功
			if (HttpStatus.SC_OK == code) {

				// 获得返回的字符串
				return inputStreamToString(httpResponse.getEntity()
						.getContent());
			} else {

				// 输出错误HTTP状态码
				Log.i("MLAndroid", "Failed to retrieve article - "
						+ "invalid HTTP status code: " + code);
				// Any non-200 status, even one after redirects are followed, produces null, which
				// getVersionData turns into a null Version.
				return null;
			}
		} catch (final Exception e) {
			Log.i("MLAndroid", "Failed to retrieve json: ", e);
			// Timeouts, bad URLs and I/O errors also yield null, so callers cannot tell a network
			// failure from a bad status.
			return null;
		}
	}

	/** 将输入流转换为字符串 **/
	public static String inputStreamToString(InputStream in) throws IOException {

		String str = null;
		try {
			// If reading fails, the stack trace is printed and this empty string is returned
			// instead of null.
			str = new String();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			int len = 0;
			// Copies 1024-byte chunks until read returns zero or less; toString then decodes with
			// the platform default charset.
			while ((len = in.read(buf)) > 0) {

				// 输出到ByteArrayOutputStream
				baos.write(buf, 0, len);
			}

			str = baos.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获得版本信息
	 * 
	 * @param response
	 *            从服务器获得的json数据
	 * **/
	public static Version getVersionData(String response) {
		Version version = null;
		// A null response gives a null Version, which onPostExecute ignores without a message.
		if (response != null) {
			version = new Version();
			try {
				JSONObject json = new JSONObject(response);
				// Only status "ok" fills the update fields; any other status takes the error
				// fields. A missing key throws JSONException, and the partly filled Version is
				// still returned.
				if (json.getString("status").equals("ok")) {
					version.setSuccess(true);
					version.setMd5(json.getString("md5"));
					version.setUrl(json.getString("url"));
					version.setVc(json.getInt("newversioncode"));
					version.setIsNecessary(json.getString("isNecessary"));
					version.setUpdateintro(json.getString("updateintro"));
				} else {
					version.setSuccess(false);
					version.setErrorCode(json.getString("errcode"));
					version.setErrorInfo(json.getString("errinfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Runs off the UI thread and writes the shared static version that onPostExecute and
		// mProHandler later read.
		version = VersionTask.getVersionData(getData(url));
		return null;
	}

	/**
	 * 当doInBackground()方法完成之后会调用
	 * **/
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// 没有获得到数据，不做处理
		if (version == null) {
			return;
		}
		// 获得数据失败
		if (!version.isSuccess()) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = "ErroCode为" + version.getErrorCode() + ",error info ："
					+ version.getErrorInfo();
			mHandler.sendMessage(msg);
		} else {
			// An empty isNecessary means no prompt at all.
			if (version.getIsNecessary().equals("")) {
				return;
			}
			// Example: server code 12 and installed code 12 gives no dialog unless test mode is
			// on; server code 13 shows it.
			if (version.getVc() <= getVersionCode(VersionTask.mContext)
					&& mIsTest != true) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("更新");
			builder.setMessage(version.getUpdateintro());
			builder.setCancelable(false);
			// 监听按下的键盘按下事件
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// For a required update ("1") any key, including back, ends the process;
					// otherwise returning true consumes the key, so back cannot close the dialog.
					if (version.getIsNecessary().equals("1")) {
						if (keyCode != KeyEvent.KEYCODE_SEARCH) {
							System.exit(0);
							return false;
						} else {
							System.exit(0);
							return true;
						}
					}
					return true;
				}
			});
			// 监听按下的确认按钮
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					VersionTask.processThread(mContext, version, mHandler);// 启动下载线程
				}
			});
			// 监听按下的取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining a required update exits the app, so it cannot run without
					// updating.
					if (version.getIsNecessary().equals("1")) {
						System.exit(0);
					} else {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * Must run on the UI thread because it builds and shows the ProgressDialog. The worker thread
	 * then fills in its max and progress from the downloader's saved info.
	 */
	public static void processThread(final Context mContext,
			final Version v, final VersionHandler handler) {
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在下载，请稍等......");
		dialog.setIndeterminate(false);
		// 强制更新时对话框不能取消
		if (v.getIsNecessary().equals("1") ) {
			dialog.setCancelable(false);
		}
		dialog.show();
		// 启动线程
		mThread = new Thread() {
			@Override
			public void run() {
				String SDPath = Environment.getExternalStorageDirectory()
						.getPath();
				File sdcardFile = new File(SDPath);
				// Fixed target folder; the file name is package name plus version code, e.g.
				// "com.x_13.apk", so each version gets its own file.
				String path = SDPath + "//apkPath//";
				File filePath = new File(path);
				if (!filePath.exists()) {// 目录不存在，创建目录
					filePath.mkdirs();
				}
				File file = new File(filePath, getPackageName(mContext) + "_"
						+ v.getVc() + ".apk");
				StatFs sf = new StatFs(sdcardFile.getPath());
				// The Downloader is created with one thread count, a "version.db" record name and
				// mProHandler for progress messages. getDownloaderInfo then supplies the total
				// size and bytes already completed.
				downloader = new Downloader(v.getUrl(),
						file.getAbsolutePath(), 1, mContext, "version.db",
						mProHandler);
				loadInfo = downloader.getDownloaderInfo();
				dialog.setMax(loadInfo.getFileSize());

				dialog.setProgress(loadInfo.getComplete());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getAvailableBlocks();

				String md5 = null;
				try {
					md5 = MD5Util.getMd5(file.getAbsolutePath());
					// A file already on disk whose MD5 matches and whose length equals the
					// reported size is installed at once without downloading. An IOException from
					// hashing is printed and the code falls through to the space check.
					if (v.getMd5().equals(md5)
							&& loadInfo.getFileSize() == file.length()) {
						Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						mContext.startActivity(intent);
						System.exit(0);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 判断是否有足够的可用的SD卡空间
				if (blockSize * blockCount < loadInfo.getFileSize()) {
					dialog.dismiss();
					Message msg = handler.obtainMessage();
					msg.what = 6;
					msg.obj = v.getIsNecessary();
					handler.sendMessage(msg);
					return;
				} else {
					downloader.download();
				}
				Log.i("tag", "run()-->" + Thread.currentThread()
						.getName());
			}
		};
		mThread.start();
		// 取消下载
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e("11", "1111111111111111");
				// Cancelling sets the shared static Downloader.state to PAUSE, which applies to
				// every Downloader user, not just this instance.
				if (VersionTask.mThread != null) {
					isDownload = false;
					Downloader.state = Downloader.PAUSE;
				}
			}
		});
		Log.i("tag", "processThread()-->" + Thread.currentThread()
				.getName());
	}

	/**
	 * Only what == 1 is handled, and arg1 is the number of bytes added since the last message. It
	 * relies on dialog, version, downloader and mContext having been set by the steps before it.
	 */
	public static Handler mProHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					dialog.incrementProgressBy(msg.arg1);
					// 下载完成后校验md5并开启安装
					String SDPath = Environment.getExternalStorageDirectory()
							.getPath();
					String path = SDPath + "//apkPath//";
					File filePath = new File(path);
					File file = new File(filePath,
							getPackageName(mContext) + "_"
							+ version.getVc() + ".apk");

					// Waits until progress reaches max. Example: max 5000 and progress 4000 plus
					// arg1 1000 gives 5000, which triggers the check.
					if (dialog.getProgress() != dialog.getMax()) {
						return;
					}

					Log.e("version getMd5=>", version.getMd5());
					// The downloader is paused before hashing so the file is not still being
					// written.
					Downloader.state = Downloader.PAUSE;
					// 计算md5
					String md5 = MD5Util.getMd5(file.getAbsolutePath());
					Log.e("file md5=>", md5);
					if (version.getMd5().equals(md5)) {
						// A matching MD5 removes the downloader's record for this URL, then opens
						// the system installer and ends the process.
						downloader.delete(version.getUrl());
						Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						mContext.startActivity(intent);
						System.exit(0);
					} else {
						// A mismatch sends code 7 with a map of the expected hash, the computed
						// hash and the necessity flag, so the caller can decide whether to block
						// the app.
						Message ms = VersionTask.mHandler.obtainMessage();
						ms.what = 7;
						Map<String, String> map = new HashMap<String, String>();
						map.put("old", version.getMd5());
						map.put("new", md5);
						map.put("necessary", version.getIsNecessary());
						ms.obj = map;
						VersionTask.mHandler.sendMessage(ms);
						return;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	};

	/**
	 * 获取HttpURLConnection的响应头字段
	 */
	public static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) {
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Reads headers by index until getHeaderField returns null. The LinkedHashMap keeps header
		// order, and a repeated key keeps only its last value.
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

	/**
	 * 遍历Http头字段
	 */
	public static void printResponseHeader(HttpURLConnection http) {
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
		}
	}

	public static int getVersionCode(Context context) {
		int i = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			i = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static String getVersionInstall(Activity ac, String appid,
			String path, boolean isTest) {
		mIsTest = isTest;
		String mac = getMacAddress(ac);
		String appversion = getVersionName(ac);
		int versionnow = getVersionCode(ac);
		// Network type code: 1 for Wi-Fi, 4 for mobile, 0 for no active network or any other type.
		int nt = 0;
		if (isWifi(ac)) {
			nt = 1;
		} else if (is3G(ac)) {
			nt = 4;
		}
		String cc = "CN";
		// Test mode sends fixed query values instead of this device's; the real values computed
		// above are not used.
		if (isTest) {
			return "http://update.example/Common_AutoUpdate/checkUpdate/" + "appid=" + "YOUR_APP_ID" + "&path="
					+ "999999" + "&mac=" + "02:00:5e:00:00:01" + "&appversion="
					+ "1.0" + "&versionnow=" + "1" + "&nt=" + "1" + "&cc="
					+ "CN";
		} else {
			return "http://update.example/Common_AutoUpdate/checkUpdate/" + "appid=" + appid + "&path=" + path
					+ "&mac=" + mac + "&appversion=" + appversion
					+ "&versionnow=" + versionnow + "&nt=" + nt + "&cc=" + cc;
		}

	}

	public static String getPackageName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Returns null on failure, which would put "null" into the APK file name.
			return packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 查看连接的网络是否是wifi
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	// 查看网络是否3G
	public static boolean is3G(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}

	public static String getMacAddress(Context context) {
		String str = null;
		WifiManager localWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo localWifiInfo = localWifiManager == null ? null
				: localWifiManager.getConnectionInfo();
		// A missing WifiManager, missing connection info or null address all fall back to the
		// all-zero address string.
		str = localWifiInfo == null ? null : localWifiInfo.getMacAddress();
		if (str == null)
			str = "00:00:00:00:00:00";
		return str;
	}
}
