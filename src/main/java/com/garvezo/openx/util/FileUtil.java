package com.garvezo.openx.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's asset files and small files on the SD card.
 */
public class FileUtil {

	/** The whole asset file, or null when it can't be read. */
	public static byte[] readFileFromAssets(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return readAll(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** The asset file as UTF-8 text, or null when it can't be read. */
	public static String readFromAssets(Context context, String path) {
		byte[] content = readFileFromAssets(context, path);
		return content == null ? null : new String(content, java.nio.charset.Charset.forName("UTF-8"));
	}

	/** The text of a file at the SD card's root, or null when there is no card or no such file. */
	public static String readFromSD(String fileName) {
		if (!SyncedStore.existSDcard()) {
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Deletes the file (or the directory with all it holds) at path; false when nothing was deleted. */
	public static boolean deleteFileWithPath(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
