/*
 * Stand-in for android-gif-drawable's GifDrawable (the served library's native decoder can't be
 * loaded here): shows the GIF's first frame, decoded by BitmapFactory, without animating. Data
 * that isn't a picture throws IOException, as the library does.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(InputStream stream) throws IOException {
		super(null, firstFrame(readAll(stream)));
	}

	public GifDrawable(AssetFileDescriptor afd) throws IOException {
		super(null, firstFrame(readAll(afd)));
	}

	public GifDrawable(File file) throws IOException {
		super(null, firstFrame(file));
	}

	private static byte[] readAll(AssetFileDescriptor afd) throws IOException {
		InputStream in = afd.createInputStream();
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("no GIF data");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Bitmap firstFrame(byte[] data) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new IOException("not a GIF");
		}
		return bitmap;
	}

	private static Bitmap firstFrame(File file) throws IOException {
		if (file == null || !file.isFile()) {
			throw new IOException("no GIF file: " + file);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("not a GIF: " + file);
		}
		return bitmap;
	}
}
