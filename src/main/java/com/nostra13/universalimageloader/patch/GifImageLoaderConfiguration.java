package com.nostra13.universalimageloader.patch;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Configuration for loading GIF images
 */
public class GifImageLoaderConfiguration {

	/**
	 * Package-private fields read directly by the loading tasks.
	 */
	final Resources mResources;
	final int mMaxImageWidthForMemoryCache;
	final int mMaxImageHeightForMemoryCache;
	final ImageDownloader mImageDownloader;
	final DiskCache mDiskCache;

	public GifImageLoaderConfiguration(Context context, int maxImgWidth4MemCache, int maxImgHeight4MemCache,
			ImageDownloader imageDownloader, DiskCache diskCache) {

		this.mResources = context.getResources();
		this.mMaxImageWidthForMemoryCache = maxImgWidth4MemCache;
		this.mMaxImageHeightForMemoryCache = maxImgHeight4MemCache;
		this.mImageDownloader = imageDownloader;
		this.mDiskCache = diskCache;
	}

	/**
	 * Returns maximum image dimension which will be used for memory saving during image processing and caching. <br />
	 * If <b>maxImageWidthForMemoryCache</b> or <b>maxImageHeightForMemoryCache</b> is not positive then
	 * {@link android.util.DisplayMetrics DisplayMetrics} is used for that dimension.
	 */
	public ImageSize getMaxImageSize() {
		// Any non-positive limit falls back to the screen size for that dimension. With limits 0
		// and 300 on a 1080x1920 screen, the result is 1080x300.
		DisplayMetrics displayMetrics = mResources.getDisplayMetrics();

		int width = this.mMaxImageWidthForMemoryCache;
		if (width <= 0) {
			width = displayMetrics.widthPixels;
		}
		int height = this.mMaxImageHeightForMemoryCache;
		if (height <= 0) {
			height = displayMetrics.heightPixels;
		}
		return new ImageSize(width, height);
	}
}
