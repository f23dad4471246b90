package com.zendarel.uem.util;

import android.util.Base64;

public final class Base64Util {

	private Base64Util() {
	}

	public static String encode(String origin) {
		return Base64.encodeToString(origin.getBytes(), Base64.NO_WRAP);
	}

	public static byte[] decode(String value) {
		return Base64.decode(value, Base64.DEFAULT);
	}
}
