/*
 * Streams a file's bytes through an MD5 MessageDigest in 8192-byte blocks and returns the digest
 * as hex.
 */
package com.cyledor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * MD5 of a file as 32 lower-case hex digits. A missing file throws FileNotFoundException.
	 */
	public static String getMd5(String path) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A runtime without MD5 is reported as an IOException, so callers handle one exception
			// type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
		} finally {
			// Runs even when a read throws, so the file handle is never left open.
			in.close();
		}
		// Sign 1 reads the 16 bytes as a non-negative number, and %032x keeps leading zeros, so a
		// digest starting 0x0a still gives 32 digits.
		return String.format("%032x", new BigInteger(1, md.digest()));
	}
}
