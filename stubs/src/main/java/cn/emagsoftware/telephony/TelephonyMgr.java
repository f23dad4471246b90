/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * platform version and device id.
 */
package cn.emagsoftware.telephony;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class TelephonyMgr {

	private TelephonyMgr() {
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The phone's device id (IMEI/MEID), or null when there is none or the app may not read it. */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return null;
		}
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
