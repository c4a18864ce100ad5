package com.sylarix.township.lib;

import android.util.Log;

import com.sylarix.lib.Sylarix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class Util {
    private static final String TAG = "Util";

    /** Localized UI text from the engine; the key itself when the engine has none. */
    public static String getText(String key) {
        String text = EngineWrapper.nativeGetText(key);
        return text == null ? key : text;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the string. */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /** The file of a friend's picture, one per user id in the friend_images cache folder. */
    private static File getFriendImageFile(String userId) {
        File dir = new File(Sylarix.getApplicationContext().getCacheDir(), "friend_images");
        dir.mkdirs();
        return new File(dir, userId);
    }

    /** Downloads a friend's picture in the background to getFriendImageFile(userId). */
    public static void downloadFriendImage(final String userId, final URL url) {
        new Thread(new Runnable() {
            public void run() {
                File file = getFriendImageFile(userId);
                File part = new File(file.getPath() + ".part");
                try {
                    InputStream in = url.openStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    out.close();
                    in.close();
                    part.renameTo(file);
                } catch (Exception e) {
                    part.delete();
                    Log.e(TAG, "downloadFriendImage " + userId + " failed: " + e);
                }
            }
        }, "FriendImage").start();
    }
}
