package com.garvezo.openx.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture files for the user icon, and the status bar colour of the screens.
 */
public class Utils {

	/** Longest side a stored picture keeps. */
	private static final int MAX_SIDE = 1024;

	/** Tints the status bar (Android 5 and later). */
	public static void setStatusBarBackground(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/** Decodes the picture from in and writes it to destPath as JPEG, scaled down to MAX_SIDE. */
	public static boolean compressPic(InputStream in, String destPath) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		return bitmap != null && save(scale(bitmap, MAX_SIDE, MAX_SIDE), destPath);
	}

	/** Rewrites the picture at srcPath into destPath (the same path may be given) as JPEG, scaled down to MAX_SIDE. */
	public static boolean compressPic(String srcPath, String destPath) {
		Bitmap bitmap = getSmallBitmap(srcPath, MAX_SIDE, MAX_SIDE);
		return bitmap != null && save(scale(bitmap, MAX_SIDE, MAX_SIDE), destPath);
	}

	/** The picture at path decoded no larger than needed for width x height; null when it can't be decoded. */
	public static Bitmap getSmallBitmap(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap scale(Bitmap bitmap, int maxW, int maxH) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float ratio = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
		if (ratio >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * ratio)), Math.max(1, (int) (h * ratio)), true);
	}

	private static boolean save(Bitmap bitmap, String destPath) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
