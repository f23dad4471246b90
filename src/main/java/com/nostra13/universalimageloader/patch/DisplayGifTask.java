package com.nostra13.universalimageloader.patch;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/** Displays a GIF file in its ImageAware */
public class DisplayGifTask implements Runnable {

	private final File gifFile;
	private final GifImageLoaderEngine engine;
	private final ImageAware gifImageAware;
	private final String imageUri;
	private final String memoryCacheKey;
	private LoadedFrom loadedFrom;

	public DisplayGifTask(File gifFile, GifImageLoadingInfo imageLoadingInfo,
			GifImageLoaderEngine engine, LoadedFrom loadedFrom) {
		this.gifFile = gifFile;
		imageUri = imageLoadingInfo.uri;
		memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		gifImageAware = imageLoadingInfo.imageAware;
		this.engine = engine;
		this.loadedFrom = loadedFrom;
	}

	@Override
	public void run() {
		// The display is posted to the handler, so the view may be gone or rebound by the time
		// this runs.
		if (gifImageAware.isCollected()) {
			L.d("ImageAware was collected by GC. Task is cancelled. [%s]", memoryCacheKey);
			return;
		}
		if (isViewWasReused()) {
			L.d("ImageAware is reused for another image. Task is cancelled. [%s]", memoryCacheKey);
			return;
		}

		L.d("Display image in ImageAware (loaded from %1$s) [%2$s]", loadedFrom, memoryCacheKey);

		// If the file cannot be decoded, the view keeps its previous drawable.
		try {
			gifImageAware.setImageDrawable(new GifDrawable(gifFile));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This runs whether or not decoding succeeded.
		engine.cancelDisplayTaskFor(gifImageAware);
	}

	/** Checks whether memory cache key (image URI) for current ImageAware is actual */
	private boolean isViewWasReused() {
		String currentCacheKey = engine.getLoadingUriForView(gifImageAware);
		// A null loading URI from the engine also counts as reuse, because equals(null) is false.
		return !memoryCacheKey.equals(currentCacheKey);
	}
}
