package com.valnetec.sdkmodel.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.valnetec.sdk.user.LoginUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last logged-in user, the list of accounts used on this device and the last payment
 * method, in shared preferences. Only the user fields uid, un, ph, coco, sid and tkn are stored.
 */
public class PayCacheStore {

	private static PayCacheStore instance;
	private SharedPreferences prefs;

	public static synchronized PayCacheStore getInstance(Context context) {
		if (instance == null) {
			instance = new PayCacheStore();
		}
		instance.prefs = context.getApplicationContext().getSharedPreferences("cc_cache", Context.MODE_PRIVATE);
		return instance;
	}

	private static LoginUser toUser(JSONObject o) {
		LoginUser u = new LoginUser();
		u.set(o.optString("uid"), o.optString("un"), o.optString("ph"), o.optString("coco"), o.optString("sid"),
				o.optString("tkn"));
		return u;
	}

	private JSONArray readUsers() {
		try {
			return new JSONArray(prefs.getString("users", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Writes the list without the user of uid, after first when it is given.
	 */
	private void writeUsers(JSONObject first, String uid) {
		JSONArray old = readUsers();
		JSONArray users = new JSONArray();
		if (first != null) {
			users.put(first);
		}
		for (int i = 0; i < old.length(); i++) {
			JSONObject o = old.optJSONObject(i);
			if (o != null && !o.optString("uid").equals(uid)) {
				users.put(o);
			}
		}
		prefs.edit().putString("users", users.toString()).commit();
	}

	/**
	 * The single "latest user" slot that a later login starts from.
	 */
	public void saveCacheUserOne(JSONObject data) {
		prefs.edit().putString("latest_user", toUser(data).toJson().toString()).commit();
	}

	/**
	 * Null when no user is kept.
	 */
	public LoginUser readLatestCacheUser() {
		String s = prefs.getString("latest_user", null);
		try {
			return s == null ? null : toUser(new JSONObject(s));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Forgets the latest user, so the next login starts without a cached session.
	 */
	public void deleteCacheUser() {
		prefs.edit().remove("latest_user").commit();
	}

	/**
	 * Puts the user first in the account list, replacing an older entry with the same uid.
	 */
	public void saveCacheUser(JSONObject data) {
		LoginUser u = toUser(data);
		writeUsers(u.toJson(), u.getUid());
	}

	public List<LoginUser> readAllCacheUser() {
		JSONArray users = readUsers();
		List<LoginUser> list = new ArrayList<LoginUser>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject o = users.optJSONObject(i);
			if (o != null) {
				list.add(toUser(o));
			}
		}
		return list;
	}

	public void delOneCacheUser(LoginUser user) {
		writeUsers(null, user.getUid());
	}

	/**
	 * The last method paid with, {"pay_type","pay_name"}, offered first on the next payment.
	 */
	public void saveCacheUserPayOne(JSONObject pay) {
		prefs.edit().putString("latest_pay", pay.toString()).commit();
	}

	/**
	 * Null when no payment is kept.
	 */
	public JSONObject readPayCache() {
		String s = prefs.getString("latest_pay", null);
		try {
			return s == null ? null : new JSONObject(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
