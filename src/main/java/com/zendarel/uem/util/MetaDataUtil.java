/*
 * Reads a string from the app manifest's meta-data, supplies the fixed key that Config uses to
 * decrypt its upload address, and Base64-encodes text.
 */
package com.zendarel.uem.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

	private static final String logTag = MetaDataUtil.class.getSimpleName();
	
	public static String getMetaData(Context context, String metaDataName) {
		Logger.info(logTag, "getMetaData");
		// Ends as "" when the package lookup fails or the value is not a String (the cast throws
		// and is caught), and as null when the key is absent from the bundle.
		String metaVal = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(ai.metaData != null){
				metaVal = (String)ai.metaData.get(metaDataName);
			}
		} catch(PackageManager.NameNotFoundException nfe) {
			Logger.error(logTag,"could not get meta data with: " + metaDataName);
		} catch (Exception e) {
			Logger.error(logTag,e.getMessage());
		}
		return metaVal;
	}
	public static String getAesKey() {
		// Sixteen ASCII characters, so key.getBytes() in StringDecryptor yields a 16-byte AES key.
		String origin = "01234567ABCDEFGH";
		return origin;
	}

	public static String toBase64(String origin) {
		if (origin == null) {
			return null;
		}
		return Base64Util.encode(origin);
	}

}
