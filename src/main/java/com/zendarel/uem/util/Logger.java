package com.zendarel.uem.util;

import android.util.Log;

/** The agent's logging, at or above Config.logLevel. */
public final class Logger {

	private Logger() {
	}

	public static void debug(String tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void info(String tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	public static void error(String tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	private static void print(int level, String tag, String msg) {
		if (level >= Config.logLevel) {
			Log.println(level, Config.sdkName, tag + ": " + msg);
		}
	}
}
