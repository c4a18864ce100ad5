/*
 * Works out a per-device id string and keeps it in two places: a JSON record in shared preferences
 * and the same JSON in "clog" files under the public DCIM and Music directories, or under the app
 * cache directory when external storage is not mounted. getUniqId reads both copies and loads the
 * current android id, IMEI and Wi-Fi MAC into static fields. It then reuses, reconciles or
 * regenerates the id and rewrites whichever copy is missing or disagrees. buildCacheJson,
 * extractUniqId and generateUuid read those static fields, so they give meaningful results only
 * after getUniqId has set them.
 */
package com.valnetec.analyse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier {

	private static final String TAG = DeviceIdentifier.class.getName();

	/**
	 * Static, so once set it is shared by every instance and short-circuits later getUniqId calls
	 * for the life of the process.
	 */
	private static String uniqId;
	private static String androidId;
	private static String imei;
	private static String macAddress;
	private SharedPreferences prefs;
	/**
	 * Order matters: reads stop at the first non-empty clog found in this order, while writes go
	 * to every entry.
	 */
	private String[] storageDirs = { Environment.DIRECTORY_DCIM,
			Environment.DIRECTORY_MUSIC };

	/**
	 * Records the current time next to the ids so that, when the two stored copies disagree,
	 * getUniqId can keep the older one. Returns "" on failure, and saveUidToPrefs ignores an empty
	 * string.
	 */
	private static String buildCacheJson() {
		long time = System.currentTimeMillis();
		try {
			JSONObject json = new JSONObject();
			json.put("anid", androidId);
			json.put("imei", imei);
			json.put("uniqid", uniqId);
			json.put("mac", macAddress);
			json.put("time", time);
			return json.toString();
		} catch (JSONException e) {
			Log.d(TAG, "compose json string error:"
					+ (e.getMessage() != null ? e.getMessage() : ""));
			return "";
		}
	}

	private static String readFileText(File file) {
		FileInputStream fis = null;
		String ret = "";
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i ;
			// Copies one byte at a time and decodes with the platform default charset; a missing
			// or unreadable file yields "".
			while ((i = fis.read()) != -1) {
				baos.write(i);
			}
			ret = new String(baos.toByteArray());
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File:" + file.getName() + " not found");
		} catch (IOException e) {
			Log.d(TAG, "IOException:"
					+ (TextUtils.isEmpty(e.getMessage()) ? "unknow exception"
							: e.getMessage()));
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				Log.d(TAG,
						TextUtils.isEmpty(e.getMessage()) ? "unknow exception"
								: e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Keeps the stored uniqid only if at least one of anid, imei or mac equals the current value.
	 * For example, stored anid and imei differ but mac matches, so the id is kept. Missing keys
	 * read as "", and comparing against a null current value is always false.
	 */
	private static String extractUniqId(String content) {
		String oldUniqId;
		try {
			JSONObject json = new JSONObject(content);
			String oldAndroidId = json.optString("anid", "");
			String oldImei = json.optString("imei", "");
			String oldMacAddress = json.optString("mac", "");
			oldUniqId = json.optString("uniqid", "");
			if ((!oldAndroidId.equals(androidId)) && (!oldImei.equals(imei))
					&& (!oldMacAddress.equals(macAddress))) {
				oldUniqId = "";
			} else if (TextUtils.isEmpty(oldUniqId)) {
				oldUniqId = "";
			}
		} catch (JSONException e) {
			Log.d(TAG,
					"cache data can not be changed to invalid json, error:"
							+ (e.getMessage() != null ? e.getMessage() : ""));
			oldUniqId = "";
		}
		return oldUniqId;
	}

	/**
	 * Opens the same "coco_pref" file as getUniqId when needed; commit writes synchronously, and
	 * an empty string is skipped so an existing record is not blanked.
	 */
	private void saveUidToPrefs(Context context, String json) {
		if (!TextUtils.isEmpty(json)) {
			if (prefs == null) {
				prefs = context.getSharedPreferences("coco_pref",
						Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("cocouid", json);
			editor.commit();
		}
	}

	/**
	 * Creates dir/clog if absent, then replaces its whole contents; every failure is only logged,
	 * so the caller cannot tell whether the write happened.
	 */
	private static void writeCacheFile(String dir, String content) {
		File clog = new File(dir + "/clog");
		if (!clog.exists())
			try {
				clog.createNewFile();
			} catch (IOException e) {
				Log.d(TAG, "create new file failed.");
				return;
			}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(clog);
			fos.write(content.getBytes());
			return;
		} catch (Exception e) {
			Log.d(TAG, "write file failed.");
			return;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				Log.d(TAG, "close FileOutPutStream failed.");
			}
		}
	}

	/**
	 * Nulls become "" so hashCode can be called.
	 */
	private static String generateUuid(String androidId, String imei) {
		if (androidId == null) {
			androidId = "";
		}
		if (imei == null) {
			imei = "";
		}
		// high bits from the android id hash, low bits from the imei hash
		return new UUID((long) androidId.hashCode() << 32 | (imei.hashCode() & 0xffffffffL),
				System.currentTimeMillis()).toString();
	}

	/**
	 * Mirrors the read path in getUniqId: both public directories when mounted, otherwise the
	 * cache directory.
	 */
	private void writeCacheToStorage(Context context, String content) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			for (String dir : storageDirs) {
				writeCacheFile(Environment.getExternalStoragePublicDirectory(dir)
						.getAbsolutePath(), content);
			}
		} else {
			writeCacheFile(context.getCacheDir().getAbsolutePath(), content);
		}
	}

	/**
	 * Returns the device id, reconciling the copy kept in shared preferences
	 * with the one kept in the "clog" files on storage.
	 */
	public final String getUniqId(Context context) {

		// A cached id skips all storage reads and device queries.
		if (!TextUtils.isEmpty(uniqId)) {
			return uniqId;
		}
		String clogContent = "";
		if (prefs == null) {
			prefs = context.getSharedPreferences("coco_pref",
					Context.MODE_PRIVATE);
		}

		// Yields "" when no record has been saved yet.
		String prefContent = prefs.getString("cocouid", "");
		// Takes the first non-empty clog in storageDirs order; clogContent stays "" if none is
		// found.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			for (String dir : storageDirs) {
				File clog = new File(Environment.getExternalStoragePublicDirectory(
						dir).getAbsolutePath()
						+ "/clog");
				if (clog.exists()) {
					clogContent = readFileText(clog);
					if (!TextUtils.isEmpty(clogContent)){
						break;
					}
				}
			}
		} else {
			File clog = new File(context.getCacheDir().getAbsolutePath() + "/clog");
			if (clog.exists()){
				clogContent = readFileText(clog);
				if(TextUtils.isEmpty(clogContent)){
					clogContent = "";
				}
				
			}
		}
		
		// May be null, in which case no stored anid can match it.
		androidId = Settings.System.getString(context.getContentResolver(),
				"android_id");
		String wifiMac = "";
		String deviceId = "";
		// The IMEI is read only when the permission is granted; otherwise deviceId stays "".
		// getDeviceId itself may return null.
		if (context
				.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager localTelephonyManager = (TelephonyManager) context
					.getSystemService("phone");
			if (localTelephonyManager == null) {
				Log.d(TAG, "get TELEPHONY_SERVICE failed.");
			} else {
				deviceId = localTelephonyManager.getDeviceId();
			}
		}
		imei = deviceId;
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
			WifiInfo wi = ((WifiManager) context.getSystemService("wifi"))
					.getConnectionInfo();
			if (wi != null){
				wifiMac = wi.getMacAddress();
			}else{
				wifiMac = "";
			}
		}
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" is stored and compared as "aabbccddeeff".
		if (wifiMac == null){
			macAddress = "";
		}else{
			macAddress = wifiMac.replaceAll(":", "");
		}
		// Four cases follow, chosen by which stored copies are non-empty; with neither present, a
		// fresh id is written to both places.
		if (TextUtils.isEmpty(prefContent) && TextUtils.isEmpty(clogContent)) {
			uniqId = generateUuid(androidId, imei);
			String cacheStr = buildCacheJson();
			if (!TextUtils.isEmpty(cacheStr)) {
				saveUidToPrefs(context, cacheStr);
				writeCacheToStorage(context, cacheStr);
			}
		} else if (TextUtils.isEmpty(prefContent)) {
			String oldUniqId = extractUniqId(clogContent);
			if (!TextUtils.isEmpty(oldUniqId)) {
				uniqId = oldUniqId;
				saveUidToPrefs(context, buildCacheJson());
			} else {
				uniqId = generateUuid(androidId, imei);
				String newCacheStr = buildCacheJson();
				saveUidToPrefs(context, newCacheStr);
				writeCacheToStorage(context, newCacheStr);
			}
		} else if (TextUtils.isEmpty(clogContent)) {
			String newUniqId = extractUniqId(prefContent);
			if (!TextUtils.isEmpty(newUniqId)) {
				uniqId = newUniqId;
				writeCacheToStorage(context, buildCacheJson());
			} else {
				uniqId = generateUuid(androidId, imei);
				String newCacheStr = buildCacheJson();
				saveUidToPrefs(context, newCacheStr);
				writeCacheToStorage(context, newCacheStr);
			}
		} else {
			// Both copies exist; if either fails to parse, a new id replaces both.
			try {
				JSONObject lastJson = new JSONObject(clogContent);
				JSONObject preJson = new JSONObject(prefContent);
				String oldLastUid = lastJson.optString("uniqid", "");
				String oldPreUid = preJson.optString("uniqid", "");
				// Equal ids are accepted without checking the device fields, and nothing is
				// rewritten.
				if (oldLastUid.equals(oldPreUid)) {
					uniqId = oldLastUid;
				} else {
					String LastAN = lastJson.optString("anid", "");
					String LastIM = lastJson.optString("imei", "");
					String LastMA = lastJson.optString("mac", "");
					long lastTime = lastJson.optLong("time");
					String PreAN = preJson.optString("anid", "");
					String PreIM = preJson.optString("imei", "");
					String PreMA = preJson.optString("mac", "");
					long preTime = preJson.optLong("time");
					// Each copy needs only one matching field. For example, lastTime 1000 and
					// preTime 2000 keep the clog id and copy the clog JSON into preferences; equal
					// times take the preferences copy.
					if (((LastAN.equals(androidId)) || (LastIM.equals(imei)) || (LastMA
							.equals(macAddress)))
							&& ((PreAN.equals(androidId)) || (PreIM
									.equals(imei)) || (PreMA.equals(macAddress)))) {
						// both copies match this device: keep the older one
						if (lastTime < preTime) {
							uniqId = lastJson.optString("uniqid", "");
							saveUidToPrefs(context, clogContent);
						} else {
							uniqId = preJson.optString("uniqid", "");
							writeCacheToStorage(context, prefContent);
						}
					} else if ((LastAN.equals(androidId))
							|| (LastIM.equals(imei))
							|| (LastMA.equals(macAddress))) {
						uniqId = lastJson.optString("uniqid", "");
						saveUidToPrefs(context, clogContent);
					} else if ((PreAN.equals(androidId))
							|| (PreIM.equals(imei))
							|| (PreMA.equals(macAddress))) {
						uniqId = preJson.optString("uniqid", "");
						writeCacheToStorage(context, prefContent);
					} else {
						uniqId = generateUuid(androidId, imei);
						String newCacheStr = buildCacheJson();
						saveUidToPrefs(context, newCacheStr);
						writeCacheToStorage(context, newCacheStr);
					}
				}
				
			} catch (JSONException e) {
				Log.d(TAG, "compare both cache data error:"
						+ (e.getMessage() == null ? "" : e.getMessage()));
				uniqId = generateUuid(androidId, imei);
				String newCacheStr = buildCacheJson();
				saveUidToPrefs(context, newCacheStr);
				writeCacheToStorage(context, newCacheStr);
			}
			
			
		}
			
		// Also stored in the static field, so later calls return it directly.
		return uniqId;
	}

}
