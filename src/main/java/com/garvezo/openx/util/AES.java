package com.garvezo.openx.util;

import com.cmcc.util.AesUtil;

/**
 * AES (ECB, PKCS5 padding) of a text as lower-case hex, for the ids the web pages receive.
 */
public class AES {

	public static String encrypt(String plain, String key) throws Exception {
		return AesUtil.encryptEcbHex(plain.getBytes("UTF-8"), key);
	}
}
