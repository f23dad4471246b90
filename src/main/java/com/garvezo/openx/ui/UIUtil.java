package com.garvezo.openx.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.garvezo.openx.util.OpenUtil;

/**
 * Screen helpers of the app's pages: sizes, blurred backgrounds, screenshots, a progress dialog.
 */
public class UIUtil {

	public static int dip2px(Context context, int dp) {
		return OpenUtil.dpToPx(context.getResources(), dp);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** The bytes as lower-case hex, two digits a byte; null for null. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/** A shown, indeterminate progress dialog with the message. */
	public static Dialog showProgressDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** What the activity's window shows now, or null when it has not been laid out. */
	public static Bitmap doScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	/** A strongly blurred copy (page backgrounds behind a cover). */
	public static Bitmap fastblur(Bitmap bitmap) {
		return blur(bitmap, 8, 4);
	}

	/** A lightly blurred copy (the game detail's icon background). */
	public static Bitmap fastblurIv(Bitmap bitmap) {
		return blur(bitmap, 4, 3);
	}

	/** Shrinks by scale, box-blurs with the radius twice, and gives the small bitmap (views stretch it). */
	private static Bitmap blur(Bitmap source, int scale, int radius) {
		if (source == null) {
			return null;
		}
		int w = Math.max(1, source.getWidth() / scale);
		int h = Math.max(1, source.getHeight() / scale);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, radius, true);
			boxBlur(pix, w, h, radius, false);
		}
		small.setPixels(pix, 0, w, 0, 0, w, h);
		return small;
	}

	private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = pix[horizontal ? l * w + i : i * w + l];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = line[k];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				pix[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
