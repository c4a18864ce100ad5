package com.valnetec.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifierTest {

	/** A new process: the id is worked out again from the kept copies. */
	private static String freshId(Context c) throws Exception {
		Field f = DeviceIdentifier.class.getDeclaredField("uniqId");
		f.setAccessible(true);
		f.set(null, null);
		return new DeviceIdentifier().getUniqId(c);
	}

	@Test
	public void idIsKeptInPrefsAndClogAndComesBackFromClog() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = c.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
		String id = freshId(c);
		assertFalse(TextUtils.isEmpty(id));
		String kept = prefs.getString("cocouid", "");
		assertEquals(id, new JSONObject(kept).getString("uniqid"));
		File clog = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clog")
				: new File(c.getCacheDir(), "clog");
		assertEquals(kept, new String(Files.readAllBytes(clog.toPath()), "UTF-8"));
		assertEquals(id, freshId(c));

		// App data cleared: the clog copy of this device brings the same id back.
		prefs.edit().clear().commit();
		assertEquals(id, freshId(c));
		assertEquals(id, new JSONObject(prefs.getString("cocouid", "")).getString("uniqid"));

		// A broken clog copy beside the prefs copy: an id all the same, kept in both again.
		Files.write(clog.toPath(), "{".getBytes("UTF-8"));
		String next = freshId(c);
		assertFalse(TextUtils.isEmpty(next));
		assertEquals(next, new JSONObject(new String(Files.readAllBytes(clog.toPath()), "UTF-8")).getString("uniqid"));
	}
}
