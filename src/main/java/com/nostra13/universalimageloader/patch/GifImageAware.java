package com.nostra13.universalimageloader.patch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import pl.droidsonroids.gif.GifImageView;

/**
 * Wrapper for {@link GifImageView} that only accepts drawables.
 */
public class GifImageAware extends ImageViewAware {

	/**
	 * Constructor
	 * 
	 * @param gifImageView
	 *            {@link GifImageView} to work with
	 */
	public GifImageAware(GifImageView gifImageView) {
		super(gifImageView);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		// A null drawable leaves the view's current image in place.
		if (drawable != null) {
			((GifImageView) view).setImageDrawable(drawable);
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// Bitmaps are ignored; only GIF drawables are displayed
	}

}
