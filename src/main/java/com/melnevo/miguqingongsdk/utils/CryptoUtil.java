package com.melnevo.miguqingongsdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the fields of the activation requests (AES, ECB, PKCS5 padding, Base64 text) with the
 * SDK's transport key, and decrypts them again.
 */
public class CryptoUtil {

	private static final byte[] TRANSPORT_KEY = "qg-sdk-transport".getBytes();

	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TRANSPORT_KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(TRANSPORT_KEY, "AES"));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
