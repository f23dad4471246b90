package com.garvezo.openx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Installs downloaded packages and opens installed apps.
 */
public class PackagerManager {

	/** Hands the APK at path to the system installer; false when there is no such file. */
	public static boolean install(Context context, String path) {
		if (path == null) {
			return false;
		}
		File apk = new File(path);
		if (!apk.isFile()) {
			return false;
		}
		context.startActivity(OpenUtil.getAPKPackageInstallIntent(apk));
		return true;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the app's launcher activity; false when it isn't installed or has none. */
	public static boolean openApp(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
