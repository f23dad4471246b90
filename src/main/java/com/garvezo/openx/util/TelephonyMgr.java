package com.garvezo.openx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Phone and network facts the app sends in its request headers and checks before it loads or
 * plays anything. Values the app may not read (no phone, no permission) come back empty.
 */
public class TelephonyMgr {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id (IMEI), or "" when there is none or it may not be read. */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The subscriber id (IMSI), or "" when there is no SIM or it may not be read. */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			String id = tm == null ? null : tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The radio network type (TelephonyManager.NETWORK_TYPE_*), 0 when unknown. */
	public static int getNetworkType(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
		} catch (SecurityException e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWiFi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The active connection's kind in upper case: "WIFI" on wifi, else the mobile access point's
	 * name (CMNET, CMWAP, UNINET, ...); null without a connection.
	 */
	public static String getNetworkApnType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String apn = info.getExtraInfo();
		return apn == null ? info.getTypeName().toUpperCase() : apn.toUpperCase();
	}
}
