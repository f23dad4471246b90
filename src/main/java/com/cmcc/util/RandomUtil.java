package com.cmcc.util;

import java.security.SecureRandom;

/** Random nonces for the SDKs' requests. */
public final class RandomUtil {

	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomUtil() {
	}

	/** A random string of letters and digits of the given length. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS[RANDOM.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	/** Same as {@link #randomString(int)}; the pay SDK's files call it by this name. */
	public static String generateRandomString(int length) {
		return randomString(length);
	}
}
