/*
 * Hashes bytes with MD5 into hex. Each byte is masked to 0..255 and printed as two digits, so 0x0f
 * gives "0f". When MD5 is unavailable the result is "".
 */
package com.valnetec.sdkmodel.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests, as 32 lowercase hex digits.
 */
public class DigestUtil {

	public static String getMessageDigest(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
