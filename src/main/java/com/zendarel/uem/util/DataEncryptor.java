/*
 * Compresses a string's UTF-8 bytes with Deflate, AES-encrypts them and returns uppercase hex,
 * with the key built from the name argument.
 */
package com.zendarel.uem.util;

import java.io.UnsupportedEncodingException;

public final class DataEncryptor {
	public static String encrypt(String clearText, String name) {
		byte[] clearByte = null;
		try {
			clearByte = clearText.getBytes("utf-8");
			clearByte = DeflateUtil.compress(clearByte);
		} catch (UnsupportedEncodingException e) {
			clearByte = null;
			e.printStackTrace();
		}
		// 密钥补 "0" 到16位，超过16位则截断
		String newName = name;
		int nameLen = name.length();
		// Fits the name to exactly 16 characters: "abc" gains thirteen "0"s, while a 20-character
		// name keeps its first 16; with single-byte characters this gives a 16-byte AES key.
		if (nameLen <= 16) {
			for (int i = nameLen; i < 16; i ++) {
				StringBuffer buffer = new StringBuffer();
				newName = buffer.append(newName).append("0").toString();
			}
		} else {
			newName = newName.substring(0, 16);
		}
		byte[] key = newName.getBytes();
		byte[] cipherBytes = AesUtil.encrypt(clearByte, key);
		return AesUtil.toHex(cipherBytes);
	}
}
