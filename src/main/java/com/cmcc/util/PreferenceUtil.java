package com.cmcc.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The sign-in SDK's stored values (accounts, sqn, btid, app check results, history). */
public final class PreferenceUtil {

	private static final String FILE = "com.cmcc.migusso";

	private PreferenceUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored value of any type, or null when there is none. */
	public static Object get(Context context, String key) {
		return prefs(context).getAll().get(key);
	}

	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
