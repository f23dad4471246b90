/*
 * Reads a comma-separated preference string as an array; null when unset, and String.split drops
 * trailing empty items.
 */
package com.cmcc.migusso.auth.account;

import android.content.Context;

import com.cmcc.util.PreferenceUtil;

public final class PrefArrayReader {
	public static String[] readPrefArray(Context context, String key) {
		String prefStr = PreferenceUtil.getString(context, key, null);
		if (null == prefStr)
			return null;

		return prefStr.split(",");
	}
}
