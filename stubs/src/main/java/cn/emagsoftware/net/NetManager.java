/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * the device's network state from ConnectivityManager.
 */
package cn.emagsoftware.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public final class NetManager {

	private NetManager() {
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * The connected network in detail: "WIFI"; for mobile data the access point name in upper
	 * case ("CMWAP", "CMNET", "UNIWAP", "CTWAP"...), or the subtype name ("LTE"...) when the APN
	 * is unknown, else "MOBILE"; otherwise the type name. Null when nothing is connected.
	 */
	public static String getCurNetworkDetailType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String name = info.getTypeName();
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			name = info.getExtraInfo();
			if (name == null || name.length() == 0) {
				name = info.getSubtypeName();
			}
			if (name == null || name.length() == 0) {
				name = "MOBILE";
			}
		}
		return name == null ? null : name.toUpperCase(Locale.US);
	}
}
