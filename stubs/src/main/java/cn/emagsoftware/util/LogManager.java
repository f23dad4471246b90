/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * logs through android.util.Log with the calling class's simple name as tag.
 */
package cn.emagsoftware.util;

import android.util.Log;

public final class LogManager {

	private LogManager() {
	}

	public static void logD(Class<?> clazz, String msg) {
		Log.d(clazz.getSimpleName(), msg);
	}

	public static void logW(Class<?> clazz, String msg, Throwable tr) {
		Log.w(clazz.getSimpleName(), msg, tr);
	}

	public static void logE(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}

	public static void logE(Class<?> clazz, String msg, Throwable tr) {
		Log.e(clazz.getSimpleName(), msg, tr);
	}
}
