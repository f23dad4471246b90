/*
 * Stand-in for the Baidu push SDK (not available here). There is no push server: startWork
 * records that push was started and with which API key, enableLbs and setNotificationBuilder
 * record their settings, and no message ever arrives.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.SparseArray;

public final class PushManager {

	private static boolean started;
	private static int loginType;
	private static String apiKey;
	private static boolean lbsEnabled;
	private static final SparseArray<CustomPushNotificationBuilder> builders =
			new SparseArray<CustomPushNotificationBuilder>();

	private PushManager() {
	}

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		PushManager.started = true;
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}

	public static synchronized void enableLbs(Context context) {
		lbsEnabled = true;
	}

	public static synchronized void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
