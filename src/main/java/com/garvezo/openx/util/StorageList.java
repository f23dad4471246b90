package com.garvezo.openx.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can write to (primary first, then removable cards).
 */
public class StorageList {

	private final Context mContext;

	public StorageList(Context context) {
		mContext = context;
	}

	/** The root path of each mounted volume, primary first. */
	public String[] getVolumePaths() {
		List<String> paths = new ArrayList<String>();
		File[] dirs = mContext.getExternalFilesDirs(null);
		if (dirs != null) {
			String suffix = "/Android/data/" + mContext.getPackageName() + "/files";
			for (File dir : dirs) {
				if (dir == null) {
					continue;
				}
				String path = dir.getAbsolutePath();
				int at = path.indexOf(suffix);
				String root = at > 0 ? path.substring(0, at) : path;
				if (!paths.contains(root)) {
					paths.add(root);
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}
}
