package com.melnevo.miguqingongsdk.utils;

import android.util.Base64;

/**
 * Encodes a request body for transport: Base64 without line breaks.
 */
public class ByteEncoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
