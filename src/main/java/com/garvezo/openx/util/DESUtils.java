package com.garvezo.openx.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the app's inner key, for the values DataStore keeps: encryptInner gives upper-case hex,
 * decryptInner takes the bytes toByte makes from that hex. The same input always gives the same
 * output, so an encrypted key finds its stored entry.
 */
public class DESUtils {

	private static final byte[] INNER_KEY = "OpenxStr".getBytes();

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(INNER_KEY)));
		return cipher;
	}

	public static String encryptInner(byte[] data) throws Exception {
		return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(data));
	}

	public static String decryptInner(byte[] data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}

	/** The bytes of a hex text (two digits a byte). */
	public static byte[] toByte(String hex) {
		int len = hex.length() / 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
			hex.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
		}
		return hex.toString();
	}
}
