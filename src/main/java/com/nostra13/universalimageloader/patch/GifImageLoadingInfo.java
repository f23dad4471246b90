package com.nostra13.universalimageloader.patch;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Information for load'n'display image task
 * 
 */
public class GifImageLoadingInfo {

	/**
	 * Immutable bundle of one load request shared by the load and display tasks.
	 */
	final String uri;
	final ImageAware imageAware;
	final ImageSize targetSize;
	/**
	 * Compared with the engine's current loading URI for the view to detect reuse.
	 */
	final String memoryCacheKey;
	final ImageLoadingListener listener;
	final ImageLoadingProgressListener progressListener;
	/**
	 * Tasks holding the same lock run their load phase one at a time.
	 */
	final ReentrantLock loadFromUriLock;

	public GifImageLoadingInfo(String uri, ImageAware imageAware, ImageSize targetSize, String memoryCacheKey,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener, ReentrantLock loadFromUriLock) {
		this.uri = uri;
		this.imageAware = imageAware;
		this.targetSize = targetSize;
		this.listener = listener;
		this.progressListener = progressListener;
		this.loadFromUriLock = loadFromUriLock;
		this.memoryCacheKey = memoryCacheKey;
	}
}
