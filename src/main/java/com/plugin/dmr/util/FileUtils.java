package com.plugin.dmr.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.plugin.dmr.DownloadManager;

import java.io.File;

/**
 * Storage helpers of the download tasks: where files go, what they are called, and whether the
 * external storage can take them.
 */
public class FileUtils {

	/**
	 * The folder set on the DownloadManager (setStoragePath), or "migu" on the external storage when
	 * none is set; the folder is made when missing.
	 */
	public static String getStoragePath(Context context) {
		String path = DownloadManager.Default(context).getStoragePath();
		if (TextUtils.isEmpty(path)) {
			path = Environment.getExternalStorageDirectory() + "/migu";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The last path segment of the url (no query), or the url's hash when it has none; an APK
	 * download always ends in ".apk".
	 */
	public static String getFileNameFromUrl(String url, String mimeType) {
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = String.valueOf(Math.abs(url.hashCode()));
		}
		if (DownloadManager.MIME_TYPE_APK.equals(mimeType) && !name.toLowerCase().endsWith(".apk")) {
			name = name + ".apk";
		}
		return name;
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes in the download folder's file system.
	 */
	public static long getSdcardAvailbleSize(Context context) {
		StatFs stat = new StatFs(getStoragePath(context));
		return stat.getAvailableBytes();
	}
}
