package com.garvezo.openx.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as hex text, used to sign requests (NetManager.hashArgs).
 */
public class SHA1 {

	/** The SHA-1 digest of the bytes as upper-case hex. */
	public String getDigestOfString(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
				hex.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String exChangeLowerCase(String str) {
		return str == null ? null : str.toLowerCase();
	}
}
