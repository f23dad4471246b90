/*
 * Stand-in for the Weibo share SDK (not available here): a picture to share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	/** The picture as PNG bytes. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toPng(bitmap);
	}
}
