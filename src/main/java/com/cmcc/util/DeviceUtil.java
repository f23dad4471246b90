package com.cmcc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Phone identifiers the sign-in SDK sends with its requests. */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Whether a network connection is up (checked before every request). */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** IMEI, or null without a phone or without the permission to read it. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** IMSI of the SIM card, or null without one or without the permission to read it. */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = telephony(context);
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** An id for this phone: the IMEI, else the Android id, else the id built from the hardware. */
	public static String getPhoneId(Context context) {
		String id = getDeviceId(context);
		if (PhoneUtil.isBlank(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (PhoneUtil.isBlank(id)) {
			id = getPseudoUniqueId();
		}
		return id;
	}

	/** An id made from the build's hardware description; the same on every start of this phone. */
	public static String getPseudoUniqueId() {
		String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		String serial = Build.FINGERPRINT;
		return new UUID(devIdShort.hashCode(), serial == null ? 0 : serial.hashCode()).toString();
	}
}
