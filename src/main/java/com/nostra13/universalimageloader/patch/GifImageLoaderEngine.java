package com.nostra13.universalimageloader.patch;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs the GIF load tasks on the given executor and remembers, per target view, the cache key of
 * the image last asked for it, so a task whose view was given another image meanwhile can see that
 * it is stale. One lock per URI keeps two tasks from fetching the same file at once.
 */
public class GifImageLoaderEngine {

	private final Executor mExecutor;
	private final Map<Integer, String> mCacheKeysForImageAwares = Collections
			.synchronizedMap(new HashMap<Integer, String>());
	private final Map<String, ReentrantLock> mUriLocks = new WeakHashMap<String, ReentrantLock>();

	public GifImageLoaderEngine(Executor executor) {
		mExecutor = executor;
	}

	public void submit(Runnable task) {
		mExecutor.execute(task);
	}

	public String getLoadingUriForView(ImageAware imageAware) {
		return mCacheKeysForImageAwares.get(imageAware.getId());
	}

	public void prepareDisplayTaskFor(ImageAware imageAware, String memoryCacheKey) {
		mCacheKeysForImageAwares.put(imageAware.getId(), memoryCacheKey);
	}

	public void cancelDisplayTaskFor(ImageAware imageAware) {
		mCacheKeysForImageAwares.remove(imageAware.getId());
	}

	public ReentrantLock getLockForUri(String uri) {
		synchronized (mUriLocks) {
			ReentrantLock lock = mUriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				mUriLocks.put(uri, lock);
			}
			return lock;
		}
	}
}
