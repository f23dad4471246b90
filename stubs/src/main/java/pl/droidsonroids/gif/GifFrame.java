/*
 * Stand-in for the GIF library's frame reader (the served library's native decoder can't be
 * loaded here): gives a GIF file's first frame, decoded by BitmapFactory, as a new bitmap, or
 * null when the file is missing or not a picture.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GifFrame {

	private String filePath;

	private GifFrame(String filePath) {
		this.filePath = filePath;
	}

	public Bitmap createFirstFrame() {
		return filePath == null ? null : BitmapFactory.decodeFile(filePath);
	}

	/** Lets go of the file; createFirstFrame gives null afterwards. */
	public void destroy() {
		filePath = null;
	}

	public static class Builder {

		private String filePath;

		public Builder setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		public GifFrame build() {
			return new GifFrame(filePath);
		}
	}
}
