package com.garvezo.openx.ui.tools.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * TransitionBitmapDisplayer that shows the image cut to a circle.
 */
public class TransitionCircleBitmapDisplayer extends TransitionBitmapDisplayer {

	public TransitionCircleBitmapDisplayer(int defaultIconResId, int durationMillis, boolean animateFromNetwork,
			boolean animateFromDisk, boolean animateFromMemory) {
		super(defaultIconResId, durationMillis, animateFromNetwork, animateFromDisk, animateFromMemory);
	}

	@Override
	protected Drawable createDrawable(Resources res, Bitmap bitmap) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
		drawable.setCircular(true);
		return drawable;
	}
}
