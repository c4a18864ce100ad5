package com.unionpay.tsmservice.utils;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the UnionPay TSM addon's native crypto library (outside code, not in this tree).
 * It makes a session key, seals it with the service's RSA public key, opens the service's reply
 * with AES under that key, and keeps the agreed key (and one per package name).
 */
public class IUPJniInterface {

	private static String madeKey;
	private static String sessionKey;
	private static final Map<String, String> keysByPackage = new HashMap<String, String>();

	/** Makes a new session key: 16 random bytes as 32 hex digits. */
	public static synchronized String mSK() {
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		madeKey = sb.toString();
		return madeKey;
	}

	/** Seals data with an RSA public key (Base64 X.509); the result is Base64. */
	public static String rER(String publicKey, String data) {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
			return Base64.getEncoder().encodeToString(rsa.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/** Opens a reply sealed under the key last made by mSK; null if it does not open. */
	public static synchronized String dMG(String data) {
		return crypt(Cipher.DECRYPT_MODE, madeKey, data);
	}

	public static synchronized void sSK(String key) {
		sessionKey = key;
	}

	public static synchronized void uSKT(String packageName, String key) {
		keysByPackage.put(packageName, key);
	}

	/** The key set by sSK, which requests are made under. */
	public static synchronized String sessionKey() {
		return sessionKey;
	}

	/** AES under a 32-hex-digit key; text in and out is Base64 on the sealed side. */
	public static String crypt(int mode, String key, String text) {
		try {
			byte[] k = new byte[16];
			for (int i = 0; i < 16; i++)
				k[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(mode, new SecretKeySpec(k, "AES"));
			if (mode == Cipher.ENCRYPT_MODE)
				return Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes("UTF-8")));
			return new String(aes.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
