/*
 * Stand-in for the update server that VersionTask asks (http://update.example/Common_AutoUpdate/
 * checkUpdate/...) and that serves the new APK files. It runs on this machine: stubs/hosts maps
 * update.example to 127.0.0.1, and the server listens there on the port the code's URL uses (80).
 */
package com.cyledor.updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the releases it is given, one per app id, and answers a check from them: the release
 * with its URL and MD5 when it is newer than the caller's versionnow, "no update" (an empty
 * isNecessary) when it is not, errcode/errinfo for an app id it holds nothing for. Serves each
 * release's APK file under /apk/, with HEAD and byte ranges.
 */
public class UpdateServer {
	public static final String HOST = "update.example";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private static class Release {
		int versionCode;
		String necessary;
		String intro;
		File apk;
		String md5;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Release> releases = new ConcurrentHashMap<String, Release>();
	private final Map<String, Release> files = new ConcurrentHashMap<String, Release>();
	/** Body bytes of APK files written so far. */
	public final AtomicLong served = new AtomicLong();
	private volatile int chunkDelay;

	public UpdateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/Common_AutoUpdate/checkUpdate/", this::check);
		server.createContext("/apk/", this::apk);
		server.setExecutor(executor);
		server.start();
	}

	/**
	 * Publishes a version of an app; its MD5 is taken from the file now. Mandatory updates give
	 * isNecessary "1", optional ones "0".
	 */
	public void publish(String appid, int versionCode, boolean mandatory, String intro, File apk)
			throws IOException {
		Release r = new Release();
		r.versionCode = versionCode;
		r.necessary = mandatory ? "1" : "0";
		r.intro = intro;
		r.apk = apk;
		r.md5 = md5(apk);
		releases.put(appid, r);
		files.put(appid + "_" + versionCode + ".apk", r);
	}

	/** Milliseconds to wait before each 4 KB of a file: a slow line. */
	public void setChunkDelay(int ms) {
		chunkDelay = ms;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void check(HttpExchange ex) throws IOException {
		// The parameters follow the last '/' without a '?': appid=..&path=..&versionnow=..
		String raw = ex.getRequestURI().getRawPath();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw.substring(raw.lastIndexOf('/') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String appid = params.get("appid");
		Release r = appid == null ? null : releases.get(appid);
		JSONObject json = new JSONObject();
		try {
			int now;
			try {
				now = Integer.parseInt(params.get("versionnow"));
			} catch (NumberFormatException e) {
				now = -1;
			}
			if (r == null) {
				json.put("status", "fail").put("errcode", "1001").put("errinfo", "no app " + appid);
			} else if (now < 0) {
				json.put("status", "fail").put("errcode", "1002")
						.put("errinfo", "bad versionnow " + params.get("versionnow"));
			} else {
				boolean newer = r.versionCode > now;
				String port = server.getAddress().getPort() == 80 ? "" : ":" + server.getAddress().getPort();
				json.put("status", "ok").put("newversioncode", r.versionCode)
						.put("isNecessary", newer ? r.necessary : "")
						.put("url", newer ? "http://" + HOST + port + "/apk/" + appid + "_" + r.versionCode + ".apk" : "")
						.put("md5", newer ? r.md5 : "").put("updateintro", newer ? r.intro : "");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = json.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private void apk(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Release r = files.get(path.substring(path.lastIndexOf('/') + 1));
		if (r == null || !r.apk.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long size = r.apk.length();
		long start = 0;
		long end = size - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range);
			if (!m.matches() || Long.parseLong(m.group(1)) >= size) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = Math.min(end, Long.parseLong(m.group(2)));
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
			ex.sendResponseHeaders(code, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(code, end - start + 1);
		RandomAccessFile in = new RandomAccessFile(r.apk, "r");
		try (OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[4096];
			for (long left = end - start + 1; left > 0; ) {
				if (chunkDelay > 0) {
					Thread.sleep(chunkDelay);
				}
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				out.write(buf, 0, n);
				out.flush();
				served.addAndGet(n);
				left -= n;
			}
		} catch (InterruptedException | IOException e) {
			// The client went away (a stopped download) or the server is stopping.
		} finally {
			in.close();
			ex.close();
		}
	}

	private static String md5(File f) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			RandomAccessFile in = new RandomAccessFile(f, "r");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
