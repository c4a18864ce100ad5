package com.valnetec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the login SDK's account server (user.ucenter.appget.cn) and the SMS gateway
 * (sms.ucenter.appget.cn): one HTTP server on 127.0.0.1:8066, where stubs/hosts maps both hosts,
 * or on a free port that a proxy setting (http.proxyHost/Port) points both hosts at.
 * It keeps in memory the accounts, sessions, one-key message ids and codes made from what it is
 * sent. Requests are JSON posted to /user/<method>; replies are {"error","res","data"}. An SMS
 * that a phone sends comes in on /sms/up; the codes the server sends go to the phone's inbox,
 * read with smsTo. A phone may hold several accounts. Started by AccountServer.start().
 */
public class AccountServer implements HttpHandler {

	public static final int PORT = 8066;
	private static AccountServer running;

	private static class Account {
		String uid, coco, un = "", ph = "", pwd = "", guest = "";
	}

	private HttpServer server;
	private int port;
	private final List<Account> accounts = new ArrayList<Account>();
	/** sid to uid */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** one-key mid to the phone that sent it, "" until its SMS comes */
	private final Map<String, String> mids = new HashMap<String, String>();
	/** kind + phone to the code sent */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** mid allowing one password reset, to the phone or uid it is for */
	private final Map<String, String> resets = new HashMap<String, String>();
	private final Map<String, List<String>> inbox = new HashMap<String, List<String>>();
	private final Random random = new Random();
	private int nextUid = 10001;

	/**
	 * Starts listening on 8066; the server keeps its data when stopped and started again.
	 */
	public static synchronized AccountServer start() throws IOException {
		return start(PORT);
	}

	/**
	 * Port 0 takes a free port (reached through a proxy setting), kept when started again.
	 */
	public static synchronized AccountServer start(int port) throws IOException {
		if (running == null) {
			running = new AccountServer();
			running.port = port;
		}
		if (running.server == null) {
			running.server = HttpServer.create(new InetSocketAddress("127.0.0.1", running.port), 0);
			running.port = running.server.getAddress().getPort();
			running.server.createContext("/", running);
			running.server.start();
		}
		return running;
	}

	public int port() {
		return port;
	}

	/**
	 * Stops listening, as when the server is down.
	 */
	public static synchronized void stop() {
		if (running != null && running.server != null) {
			running.server.stop(0);
			running.server = null;
		}
	}

	/**
	 * The texts sent to phone, oldest first.
	 */
	public synchronized List<String> smsTo(String phone) {
		List<String> l = inbox.get(phone);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		String path = ex.getRequestURI().getPath();
		JSONObject reply;
		synchronized (this) {
			try {
				JSONObject req = new JSONObject(buf.toString("UTF-8"));
				if (path.equals("/sms/up")) {
					reply = smsUp(req);
				} else {
					reply = call(path.substring(path.lastIndexOf('/') + 1), req);
				}
			} catch (JSONException e) {
				reply = new JSONObject();
			}
		}
		byte[] out = reply.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JSONObject call(String method, JSONObject r) throws JSONException {
		String phone = r.optString("phone");
		if (method.equals("tourist_ckid")) {
			return ok(new JSONObject().put("st", guest(r.optString("app_id"), r) == null ? "0" : "1"));
		} else if (method.equals("tourist_reg") || method.equals("tourist_login")) {
			Account a = guest(r.optString("tourist_id"), r);
			if (a == null && method.equals("tourist_login")) {
				return error(8);
			} else if (a == null) {
				a = create("", "", "");
				a.guest = guestKey(r.optString("tourist_id"), r);
			}
			return login(a, 5);
		} else if (method.equals("obtain_mid")) {
			String mid = token();
			mids.put(mid, "");
			return ok(new JSONObject().put("mid", mid));
		} else if (method.equals("login_akey")) {
			String ph = mids.get(r.optString("mid"));
			if (ph == null || ph.isEmpty()) {
				return error(14);
			}
			mids.remove(r.optString("mid"));
			List<Account> on = byPhone(ph);
			return login(on.isEmpty() ? create("", ph, "") : on.get(0), 3);
		} else if (method.equals("regist_mid")) {
			return registMid(r.optString("mid"));
		} else if (method.equals("login_pwd")) {
			List<Account> match = new ArrayList<Account>();
			for (Account a : r.optInt("type") == 2 ? byPhone(r.optString("account")) : byName(r.optString("account"))) {
				if (!a.pwd.isEmpty() && a.pwd.equals(r.optString("pwd"))) {
					match.add(a);
				}
			}
			return match.isEmpty() ? error(4) : match.size() > 1 ? error(27) : login(match.get(0), 1);
		} else if (method.equals("login_sid")) {
			boolean valid = r.optString("uid").equals(sessions.get(r.optString("sid")));
			return valid ? ok(new JSONObject().put("ltp", "6")) : error(7);
		} else if (method.equals("code_login")) {
			return sendCode("login", phone);
		} else if (method.equals("code_reset")) {
			return byPhone(phone).isEmpty() ? error(8) : sendCode("reset", phone);
		} else if (method.equals("code_reg")) {
			return sendCode("reg", phone);
		} else if (method.equals("login_code")) {
			int e = checkCode(codes.containsKey("login" + phone) ? "login" : "reg", phone, r.optString("captcha"));
			if (e != 0) {
				return error(e);
			}
			List<Account> on = byPhone(phone);
			return login(on.isEmpty() ? create("", phone, "") : on.get(0), 4);
		} else if (method.equals("bind_phone")) {
			return bindPhone(r, phone);
		} else if (method.equals("verify_reset")) {
			int e = checkCode("reset", phone, r.optString("captcha"));
			if (e != 0) {
				return error(e);
			}
			JSONArray uss = new JSONArray();
			for (Account a : byPhone(phone)) {
				uss.put(new JSONObject().put("uid", a.uid).put("un", a.un));
			}
			String mid = token();
			resets.put(mid, phone);
			return ok(new JSONObject().put("uss", uss).put("mid", mid));
		} else if (method.equals("set_pwd")) {
			Account a = byUid(r.optString("uid"));
			String holder = resets.get(r.optString("mid"));
			if (a == null || holder == null || !(holder.equals(a.ph) || holder.equals(a.uid))) {
				return error(14);
			}
			resets.remove(r.optString("mid"));
			a.pwd = r.optString("pwd");
			return ok(new JSONObject());
		} else if (method.equals("change_pwd")) {
			Account a = byUid(r.optString("uid"));
			if (a == null || !a.uid.equals(sessions.get(r.optString("sid")))) {
				return error(7);
			} else if (!a.pwd.equals(r.optString("old_pwd"))) {
				return error(4);
			}
			a.pwd = r.optString("new_pwd");
			return ok(new JSONObject());
		} else if (method.equals("regist_un")) {
			if (!byName(r.optString("un")).isEmpty()) {
				return error(5);
			}
			return login(create(r.optString("un"), "", r.optString("pwd")), 2);
		}
		return error(10);
	}

	/**
	 * A phone with an account gets 12, or 16 with its login name (the phone when it has no user
	 * name) and a reset mid when the account has no password; a new phone gets an account with a
	 * generated password.
	 */
	private JSONObject registMid(String mid) throws JSONException {
		String ph = mids.get(mid);
		if (ph == null || ph.isEmpty()) {
			return error(14);
		}
		List<Account> on = byPhone(ph);
		if (!on.isEmpty() && on.get(0).pwd.isEmpty()) {
			String reset = token();
			resets.put(reset, on.get(0).uid);
			String name = on.get(0).un.isEmpty() ? ph : on.get(0).un;
			return error(16).put("data", new JSONObject().put("un", name).put("uid", on.get(0).uid).put("mid", reset));
		} else if (!on.isEmpty()) {
			return error(12);
		}
		mids.remove(mid);
		Account a = create("", ph, digits(6));
		JSONObject reply = login(a, 2);
		reply.getJSONObject("data").put("pwd", a.pwd);
		return reply;
	}

	private JSONObject bindPhone(JSONObject r, String phone) throws JSONException {
		int e = checkCode("reg", phone, r.optString("captcha"));
		if (e != 0) {
			return error(e);
		}
		Account a = byUid(r.optString("uid"));
		if (a == null) {
			return error(8);
		} else if (!a.ph.isEmpty()) {
			return error(15);
		}
		a.ph = phone;
		String pwd = "";
		if (r.optBoolean("set_pwd") && a.pwd.isEmpty()) {
			a.pwd = digits(6);
			pwd = a.pwd;
		}
		return ok(new JSONObject().put("ph", phone).put("pwd", pwd));
	}

	private JSONObject smsUp(JSONObject sms) throws JSONException {
		String mid = sms.optString("text");
		if (mids.containsKey(mid)) {
			mids.put(mid, sms.optString("from"));
		}
		return ok(new JSONObject());
	}

	private JSONObject sendCode(String kind, String phone) throws JSONException {
		String code = digits(6);
		codes.put(kind + phone, code);
		List<String> l = inbox.get(phone);
		if (l == null) {
			inbox.put(phone, l = new ArrayList<String>());
		}
		l.add("验证码 " + code);
		return ok(new JSONObject());
	}

	/**
	 * 0 when right; 14 when no code was sent, 6 when it differs. A right code is used up.
	 */
	private int checkCode(String kind, String phone, String captcha) {
		String code = codes.get(kind + phone);
		if (code == null) {
			return 14;
		} else if (!code.equals(captcha)) {
			return 6;
		}
		codes.remove(kind + phone);
		return 0;
	}

	private String guestKey(String appId, JSONObject r) {
		JSONObject dev = r.optJSONObject("dev");
		return appId + "/" + (dev == null ? "" : dev.optString("4"));
	}

	private Account guest(String appId, JSONObject r) {
		String key = guestKey(appId, r);
		for (Account a : accounts) {
			if (a.guest.equals(key)) {
				return a;
			}
		}
		return null;
	}

	private Account byUid(String uid) {
		for (Account a : accounts) {
			if (a.uid.equals(uid)) {
				return a;
			}
		}
		return null;
	}

	private List<Account> byPhone(String ph) {
		List<Account> l = new ArrayList<Account>();
		for (Account a : accounts) {
			if (!ph.isEmpty() && a.ph.equals(ph)) {
				l.add(a);
			}
		}
		return l;
	}

	private List<Account> byName(String un) {
		List<Account> l = new ArrayList<Account>();
		for (Account a : accounts) {
			if (!un.isEmpty() && a.un.equals(un)) {
				l.add(a);
			}
		}
		return l;
	}

	private Account create(String un, String ph, String pwd) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.coco = "8" + a.uid;
		a.un = un;
		a.ph = ph;
		a.pwd = pwd;
		accounts.add(a);
		return a;
	}

	private JSONObject login(Account a, int ltp) throws JSONException {
		String sid = token();
		sessions.put(sid, a.uid);
		return ok(new JSONObject().put("uid", a.uid).put("un", a.un).put("ph", a.ph).put("coco", a.coco)
				.put("sid", sid).put("tkn", token()).put("ltp", String.valueOf(ltp)));
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("error", 0).put("res", "ok").put("data", data);
	}

	private static JSONObject error(int code) throws JSONException {
		return new JSONObject().put("error", code).put("res", "error " + code);
	}
}
