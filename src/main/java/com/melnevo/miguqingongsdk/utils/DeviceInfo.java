/*
 * Static device helpers. One finds a local IP address from the Wi-Fi or mobile interfaces, one
 * saves an activation code in private shared preferences, and one reads the telephony device id,
 * turning null or blank into an empty string.
 */
package com.melnevo.miguqingongsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class DeviceInfo {
	public static String getIpAddress2(Context context) {
		String ipaddress = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi wins when it is connected, and mobile is tried only otherwise. The method returns
		// null when neither applies or when listing the interfaces fails.
		if (networkInfo.isConnected()) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.isWifiEnabled();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The int holds the address low byte first: 0x0101A8C0 gives 192, 168, 1 and 1, read
			// as 192.168.1.1. The & 0xff after >> 24 removes sign extension when the top byte is
			// above 127.
			int ip = wifiInfo.getIpAddress();
			ipaddress = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
					+ ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff);
		} else if (mobNetInfo.isAvailable()) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Returns the first non-loopback address in enumeration order, which can
						// be an IPv6 address.
						if (!inetAddress.isLoopbackAddress()) {
							String ip1 = inetAddress.getHostAddress()
									.toString();
							ipaddress = ip1;
							return ipaddress;
						}
					}
				}
				return ipaddress;
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}
		return ipaddress;
	}

	static public void saveActiveCode(Context paramContext, String activeCode) {
		if (paramContext != null) {
			SharedPreferences sp = paramContext.getSharedPreferences(
					"mgqg_sdk_sp", 0);
			// Mode 0 keeps the file private to the app, and commit writes synchronously. A null
			// context skips the save silently.
			sp.edit().putString("mgqg_active_code", activeCode).commit();
		}
	}

	static public String getDeviceId2(Context paramContext) {
		String deviceId = ((TelephonyManager) paramContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if (deviceId == null || deviceId.trim().length() <= 0) {
			deviceId = "";
		}

		return deviceId;

	}
}
