package com.garvezo.openx.ui.tools.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image by cross-fading from the default icon to it in durationMillis. Whether the
 * fade runs depends on where the image came from (network, disk cache, memory cache).
 */
public class TransitionBitmapDisplayer implements BitmapDisplayer {

	private final int mDefaultIconResId;
	private final int mDurationMillis;
	private final boolean mAnimateFromNetwork;
	private final boolean mAnimateFromDisk;
	private final boolean mAnimateFromMemory;

	public TransitionBitmapDisplayer(int defaultIconResId, int durationMillis, boolean animateFromNetwork,
			boolean animateFromDisk, boolean animateFromMemory) {
		mDefaultIconResId = defaultIconResId;
		mDurationMillis = durationMillis;
		mAnimateFromNetwork = animateFromNetwork;
		mAnimateFromDisk = animateFromDisk;
		mAnimateFromMemory = animateFromMemory;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		View view = imageAware.getWrappedView();
		if (view == null) {
			imageAware.setImageBitmap(bitmap);
			return;
		}
		Resources res = view.getResources();
		Drawable target = createDrawable(res, bitmap);
		boolean animate = (mAnimateFromNetwork && loadedFrom == LoadedFrom.NETWORK)
				|| (mAnimateFromDisk && loadedFrom == LoadedFrom.DISC_CACHE)
				|| (mAnimateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE);
		if (!animate) {
			imageAware.setImageDrawable(target);
			return;
		}
		Drawable start = null;
		try {
			start = mDefaultIconResId != 0 ? res.getDrawable(mDefaultIconResId) : null;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if (start == null) {
			start = new ColorDrawable(Color.TRANSPARENT);
		}
		TransitionDrawable transition = new TransitionDrawable(new Drawable[]{start, target});
		transition.setCrossFadeEnabled(true);
		imageAware.setImageDrawable(transition);
		transition.startTransition(mDurationMillis);
	}

	/** The drawable the image is shown as. */
	protected Drawable createDrawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}
}
