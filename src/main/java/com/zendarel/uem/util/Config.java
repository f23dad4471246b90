/*
 * Holds global SDK switches and the upload address. The address is decrypted once, when the class
 * loads, from a stored Base64 value with the key from MetaDataUtil, and it is null if that
 * decryption fails.
 */
package com.zendarel.uem.util;

import android.util.Log;

public final class Config {

	public static boolean enabled = true;
	public static int logLevel = Log.ERROR;
	public static String sdkName = "UEMSDK";
	public static String locationMethodName = "getLocationInfo";
	public static final String uploadUrl;
	static {
		String key = MetaDataUtil.getAesKey();
		String v = "ZFCkUosIWvBoBZpdVjnW/jahE+yWr/hakDCNQTBl6jXaRxR4GvVH+ufzSlvs"+
				" uFBF";
		uploadUrl = StringDecryptor.decrypt(key, v);
		}
}
