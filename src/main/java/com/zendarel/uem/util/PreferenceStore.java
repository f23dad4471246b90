package com.zendarel.uem.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The agent's saved state: its app key, the upload bookkeeping, the unsent report and the app list. */
public final class PreferenceStore {

	private static final String NAME = "uem_preferences";
	private static SharedPreferences prefs;

	private PreferenceStore() {
	}

	public static synchronized void init(Context context) {
		if (prefs == null) {
			prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
	}

	public static String getAppKey() {
		return prefs.getString("appKey", "");
	}

	public static void setAppKey(String appKey) {
		prefs.edit().putString("appKey", appKey).commit();
	}

	public static long getLastUploadTime() {
		return prefs.getLong("lastUploadTime", 0L);
	}

	public static void setLastUploadTime(long time) {
		prefs.edit().putLong("lastUploadTime", time).commit();
	}

	public static int getFailedCount() {
		return prefs.getInt("failedCount", 0);
	}

	public static void setFailedCount(int count) {
		prefs.edit().putInt("failedCount", count).commit();
	}

	public static long getLastFailTime() {
		return prefs.getLong("lastFailTime", 0L);
	}

	public static void setLastFailTime(long time) {
		prefs.edit().putLong("lastFailTime", time).commit();
	}

	public static long getRetryInterval() {
		return prefs.getLong("retryInterval", 0L);
	}

	public static void setRetryInterval(long interval) {
		prefs.edit().putLong("retryInterval", interval).commit();
	}

	/** 1 while an upload runs, else 0. */
	public static int getUploadStatus() {
		return prefs.getInt("uploadStatus", 0);
	}

	public static void setUploadStatus(int status) {
		prefs.edit().putInt("uploadStatus", status).commit();
	}

	/** The report built for an upload that has not yet succeeded, or "". */
	public static String getCachedReport() {
		return prefs.getString("cachedReport", "");
	}

	public static void setCachedReport(String report) {
		prefs.edit().putString("cachedReport", report).commit();
	}

	public static String getAppListJson() {
		return prefs.getString("appListJson", "");
	}

	public static void saveAppListJson(String json) {
		prefs.edit().putString("appListJson", json).commit();
	}
}
