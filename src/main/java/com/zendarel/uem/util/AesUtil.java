/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding, using the caller's bytes directly as the
 * key, and renders bytes as uppercase hex. encrypt returns null on any failure, and toHex turns
 * null into an empty string, so a failed encryption ends up as "" once converted.
 */
package com.zendarel.uem.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
	
	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(byte[] clearText, byte[] key) {
		Cipher chiper = null;
		SecretKeySpec clear = null;
		try {
			// 生成的密钥未被使用，加密直接使用传入的 key
			generateKey(key);
			clear = new SecretKeySpec(key, "AES");
			chiper = Cipher.getInstance("AES/ECB/PKCS5Padding");
			chiper.init(Cipher.ENCRYPT_MODE, clear);
			return chiper.doFinal(clearText);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String toHex(byte[] buf) {
		String HEX = "0123456789ABCDEF";
		if (buf == null)
		return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// Puts the high nibble before the low one, and masks away sign extension: byte -1
			// (0xFF) gives "FF", byte 26 gives "1A".
			result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
		}
		return result.toString();
	}
	
	private static byte[] generateKey(byte[] seed) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
		if (Build.VERSION.SDK_INT >= 17){
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");  
			sr.setSeed(seed);  
			kgen.init(128, sr);
		}
		else{
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(seed);
			kgen.init(128, sr);
		}
		
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
