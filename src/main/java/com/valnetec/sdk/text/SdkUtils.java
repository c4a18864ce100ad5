/*
 * Static helpers for the login screens: input checks that return 0 or an error code, and
 * reflection lookups into the app's generated R classes. It also parses model responses as JSON
 * and keeps a stored schedule for asking guests to bind a phone.
 */
package com.valnetec.sdk.text;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Random;

import com.valnetec.sdk.user.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
	/**
	 * Returns 1009 if any character falls outside the printable ASCII set below, which has no
	 * space; an empty password passes with 0.
	 */
	public static int CheckPassWordChar(String passWord) {
		String validChar = "!\"#$%&`()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_'abcdefghijklmnopqrstuvwxyz{|}~";
		if (!CheckValidChar(passWord, validChar)) {
			return 1009;
		}
		return 0;
	}

	public static int CheckPhone(String phone) {
		// Checks only length and first character, so any 11-character string starting with '1'
		// returns 0.
		if (TextUtils.isEmpty(phone) || phone.length() != 11 || phone.charAt(0) != '1') {
			return 1003;
		}
		return 0;
	}

	public static int CheckUserNameChar(String userName) {
		String validChar = "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Needs only letters, digits or underscores, with at least one digit and one letter:
		// "ab_1" gives 0, while "abcd" or an empty name gives 1006.
		if (CheckValidChar(userName, validChar) && containsNumberAndLetter(userName)) {
			return 0;
		}
		return 1006;
	}

	/**
	 * True when every character of str appears in validChar; an empty str is true.
	 */
	public static boolean CheckValidChar(String str, String validChar) {
		for (char c : str.toCharArray()) {
			if (validChar.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	private static int readStaticInt(Field field) {
		try {
			return field.getInt(null);
		} catch (Throwable e) {
		}
		return -1;
	}

	/**
	 * Returns as soon as both a digit and an ASCII letter have been seen; other characters are
	 * ignored.
	 */
	public static boolean containsNumberAndLetter(String str) {
		int containsNumber = 0;
		int containsLetter = 0;
		char[] chars = str.toCharArray();
		for (char c : chars) {
			String tmpStr = String.valueOf(c);
			if (CheckValidChar(tmpStr, "0123456789")) {
				containsNumber = 1;
			} else if (CheckValidChar(tmpStr, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")) {
				containsLetter = 1;
			}
			if (containsNumber != 0 && containsLetter != 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean getCocosPlay() {
		Class cls = null;
		try {
			cls = Class.forName("com.cyledor.cocosplay.CocosPlay");
		} catch (ClassNotFoundException e) {
		}
		if (cls != null) {
			return true;
		}
		return false;
	}

	/**
	 * Joins the asset's lines without separators; any failure, such as a missing file, gives an
	 * empty string.
	 */
	public static String getFromAssets(Context context, String fileName) {
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets()
				.open(fileName)))) {
			String Result = "";
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				Result = Result + line;
			}
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Each character is drawn uniformly from 26 lowercase letters and 10 digits; a length of 0 or
	 * less gives an empty string.
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt("abcdefghijklmnopqrstuvwxyz0123456789"
					.length());
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(number));
		}
		return sb.toString();
	}

	/**
	 * A null context gives an empty string; an unknown name resolves to id 0, which getString
	 * rejects by throwing.
	 */
	public static String getResString(Context context, String resName) {
		String strText = "";
		if (context != null) {
			int id = context.getResources().getIdentifier(
					resName, "string",
					context.getPackageName());
			strText = context.getResources().getString(id);
		}
		return strText;
	}
	
	public static boolean getSendSms(Context context) {
		return context
				.getPackageManager()
				.checkPermission(Manifest.permission.SEND_SMS,
						context.getPackageName())==PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns the R$styleable field with exactly this name, or null if it is absent or reflection
	 * fails.
	 */
	public static final int[] getStyleableArray(Context context,
			String fileName) {
		try {
			Class<?> classR = Class.forName(context.getPackageName()
					+ ".R$styleable");
			Field[] fields = classR.getFields();
			for (Field field : fields) {
				if (field.getName().equals(fileName)) {
					return (int[]) field.get(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final int getStyleableAttrIndex(Context context,
			String styleName, String attrName) {
		int ret = 0;
		try {
			Class<?> clazz = Class.forName(context.getPackageName()
					+ ".R$styleable");
			Field[] fields = clazz.getFields();
			// Generated attribute indexes are named style_attr, so "MyView" and "color" look up
			// MyView_color; no match returns 0.
			String name = styleName + "_" + attrName;
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					ret = field.getInt(null);
					break;
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Reverse lookup from a view id to its R$id field name; the first match wins, and no match
	 * gives an empty string.
	 */
	public static String getWidgetName(Context context, int id) {
		String ret = "";

		try {
			Class<?> classId = Class.forName(context.getPackageName() + ".R$id");
			Field[] fields = classId.getFields();
			for (Field field : fields) {
				int ivalue = readStaticInt(field);
				if (ivalue == id) {
					ret = field.getName();
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * For each account, a guest without a phone moves through states 0, 1 and 2. The first call
	 * only records the time and returns false, and the second returns true and moves to 2. After
	 * that it returns true again only once at least a whole day has passed since the last prompt.
	 */
	public static boolean isLoginNeedBindPhone(Context context, LoginUser user) {
		if (TextUtils.isEmpty(user.getPh())) {
			String STORE_FILENAME = "guestBindPhone" + user.getCoco();
			int NEEDBIND_STATE_NOT = 0; // 没有绑定过
			int NEEDBIND_STATE_RIGHT = 1; // 赶紧去绑定
			int NEEDBIND_STATE_DELAY = 2; // 一天后
			int DELAY_DATE_TIME = 1;

			SharedPreferences sp = context
					.getSharedPreferences(
							STORE_FILENAME,
							Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit(); // 获取编辑器
			long currentTime = System.currentTimeMillis();
			long oldTime = sp.getLong("guestBindPhone_date", 0);
			// Integer division happens before the widening, so 30 hours gives 1 day and 20 hours
			// gives 0.
			double days = ((currentTime - oldTime) / DateUtils.DAY_IN_MILLIS);
			int state = sp.getInt("guestBindPhone_state",
					NEEDBIND_STATE_NOT);

			if (NEEDBIND_STATE_NOT == state) {
				editor.putInt("guestBindPhone_state",
						NEEDBIND_STATE_RIGHT);
				editor.putLong("guestBindPhone_date", currentTime);
				editor.commit();
				return false;
			} else if (NEEDBIND_STATE_RIGHT == state) {
				editor.putInt("guestBindPhone_state",
						NEEDBIND_STATE_DELAY);
				editor.putLong("guestBindPhone_date", currentTime);
				editor.commit();
				return true;
			} else if (NEEDBIND_STATE_DELAY == state) {
				if (days >= DELAY_DATE_TIME) {
					editor.putLong("guestBindPhone_date", currentTime);
					editor.commit();
					return true;
				}
			}
		}
		return false;
	}

	public static void onClickShowPwd(View v, CheckBox checkBox, TextView label, EditText editText) {
		// Tapping the label flips the checkbox itself, so the new state is the opposite of the
		// value just read.
		if (v == checkBox || v == label) {
			boolean showPassword = checkBox.isChecked();
			if (v == label) {
				checkBox.setChecked(!showPassword);
				showPassword = !showPassword;
			}
			// Selection is saved and restored around setInputType so the cursor stays where the
			// user left it.
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			if (showPassword) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			editText.setSelection(start, end);
		}
	}

	/**
	 * Result {"error":0,"res":5} gives 5, {"error":7} gives 7, and no result object gives the
	 * fallback res. A missing error also falls back to res, so with res 0 the inner res is read.
	 */
	public static int parseModelRes(String result, int res) {
		JSONObject resultObj = SdkUtils.parseModelReturn(result).optJSONObject("result");
		if (resultObj != null) {
			int error = resultObj.optInt("error", res);
			if (error == 0) {
				return resultObj.optInt("res", 0);
			}
			return error;
		}
		return res;
	}

	/**
	 * Invalid JSON gives an empty object instead of an exception, so callers' opt lookups just
	 * return their defaults.
	 */
	public static JSONObject parseModelReturn(String result) {
		JSONObject jo = new JSONObject();

		try {
			jo = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Reads to end of stream and decodes with the platform default charset; an IOException returns
	 * what was read so far, and the stream is left open.
	 */
	public static String streamToString(InputStream is) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] by = new byte[4096];
		int len = 0;
		try {
			while ((len = is.read(by)) != -1) {
				// The bytes are decoded once, at the end, so a multibyte character split across the
				// 4096-byte boundary stays whole.
				buf.write(by, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buf.toString();
	}
}
