package com.cmcc.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/** Checks and encodings of the sign-in SDK's user input (phone numbers, e-mail, passwords). */
public final class PhoneUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private PhoneUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean containsChinese(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				return true;
			}
		}
		return false;
	}

	/** Passwords take printable ASCII only (digits, letters, special characters; no spaces). */
	public static boolean hasInvalidChars(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x21 || c > 0x7e) {
				return true;
			}
		}
		return false;
	}

	/** 6 to 16 digits, letters and special characters. */
	public static boolean isValidPassword(String s) {
		return s != null && s.length() >= 6 && s.length() <= 16 && !hasInvalidChars(s);
	}

	/** 0 weak, 1 medium, 2 strong: by how many of digits, letters and other characters it mixes. */
	public static int getPasswordStrength(String s) {
		boolean digit = false, letter = false, other = false;
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				letter = true;
			} else {
				other = true;
			}
		}
		int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
		return kinds <= 1 ? 0 : kinds - 1;
	}

	/** MD5 digest of the text, in lower-case hex (nonces, digest-auth HA1). */
	public static String hash(String s) {
		try {
			return toHexString(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text's UTF-8 bytes in hex: the name a user's entry has in the native key store. */
	public static String encode(String s) {
		try {
			return s == null ? null : toHexString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHexString(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}
}
