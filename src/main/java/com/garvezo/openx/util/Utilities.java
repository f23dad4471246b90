package com.garvezo.openx.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Byte helpers for the share messages' thumbnails.
 */
public class Utilities {

	/** The bitmap as PNG bytes; the bitmap is recycled afterwards when needRecycle is set. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		byte[] bytes = OpenUtil.getBytesFromBitmapRes(bmp);
		if (needRecycle && bmp != null) {
			bmp.recycle();
		}
		return bytes;
	}

	/** len bytes of the file from offset (len -1: to the end); null when the file can't be read. */
	public static byte[] readFromFile(String fileName, int offset, int len) {
		if (fileName == null) {
			return null;
		}
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		if (len == -1) {
			len = (int) file.length();
		}
		if (offset < 0 || len <= 0 || offset + len > (int) file.length()) {
			return null;
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(fileName, "r");
			byte[] b = new byte[len];
			in.seek(offset);
			in.readFully(b);
			return b;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
