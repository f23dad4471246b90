/*
 * AES helpers in two styles: ECB, with results as lowercase hex, and CBC, whose ciphertext passes
 * through EncodeUtil. Keys come from the String's default-charset bytes, so they must be 16, 24 or
 * 32 bytes long for Cipher.init to accept them. The ECB methods throw on failure, while the CBC
 * methods log the error and return null.
 */
package com.cmcc.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public final class AesUtil {

	/**
	 * 创建一个AES密钥
	 */
	private static Key buildKey(byte[] key_bytes) {
		Key key = null;
		key = new SecretKeySpec(key_bytes, "AES");
		return key;
	}

	/**
	 * ECB模式加密
	 */
	public static String encryptEcbHex(byte[] bytes, String sKey) throws Exception {
		byte[] aesKey = sKey.getBytes();
		String algorithm = "AES/ECB/PKCS5Padding";
		Key key = buildKey(aesKey);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] enc = cipher.doFinal(bytes);
		String hexStr = "";
		String tmp = "";
		for (int i = 0; i < enc.length; i++) {
			// Masks each byte to 0..255 and pads one-digit values, so byte 10 becomes "0a" and -1
			// becomes "ff". Output is two chars per byte; for example, 5 input bytes pad to 16 and
			// give 32 chars.
			hexStr += tmp = (Integer.toHexString(enc[i] & 0xFF).length() == 1) ? "0"
					+ Integer.toHexString(enc[i] & 0xFF)
					: Integer.toHexString(enc[i] & 0xFF);
		}
		return hexStr;
	}

	/**
	 * ECB模式解密
	 */
	public static String decryptEcbHex(String sSrc, String sKey) throws Exception {
		byte[] aesKey = sKey.getBytes();
		byte[] enc = null;
		if (sSrc != null && !"".equals(sSrc)) {
			// Upper-casing lets either hex case decode: "0a" becomes "0A", and 0<<4 | 10 gives
			// byte 10.
			final String hexStr = sSrc.toUpperCase();
			int len = hexStr.length() / 2;
			char[] hexcArr = hexStr.toCharArray();
			enc = new byte[len];
			for (int i = 0; i < len; i++) {
				byte first4 = (byte) ("0123456789ABCDEF".indexOf(hexcArr[2 * i]) << 4);
				byte last4 = (byte) "0123456789ABCDEF".indexOf(hexcArr[2 * i + 1]);
				enc[i] = (byte) (first4 | last4);
			}
		}
		String algorithm = "AES/ECB/PKCS5Padding";
		Key key = buildKey(aesKey);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result = cipher.doFinal(enc);
		// Decrypted bytes are decoded with the platform default charset, not with UTF-8 as in the
		// CBC methods.
		return new String(result);
	}

	/**
	 * 使用CBC模式，需要一个向量iv ECB模式只用密钥即可对数据进行加密解密，
	 * 而CBC模式(Cipher-block chaining(CBC) 密码分组链接模式) 需要一个向量iv,
	 * 加密时，data按16byte分块与iv异或再加密，此处iv为全零向量。
	 */
	public static String encryptCbcBase64(String data, String sKey) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// Plaintext is UTF-8 encoded here and decryptCbcBase64 decodes UTF-8, so the pair
			// round-trips non-ASCII text.
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return EncodeUtil.encodeBytes(encrypted);
		} catch (Exception e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		}
		return null;
	}

	public static String decryptCbcBase64(String data, String sKey) {
		try {
			byte[] encrypted1 = EncodeUtil.decodeToBytes(data);
			SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] result = cipher.doFinal(encrypted1);
			return new String(result, "UTF-8");
		} catch (Exception e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		}
		return null;
	}
}
