package com.cmcc.util;

import android.util.Log;

/** Logging of the sign-in and pay SDKs, under one tag. */
public final class LogUtil {

	private static final String TAG = "CmccSdk";

	private LogUtil() {
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}

	/** Same as {@link #error(String, Throwable)}; the pay SDK's files call it by this name. */
	public static void logError(String msg, Throwable t) {
		error(msg, t);
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}
}
