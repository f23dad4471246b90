package com.nostra13.universalimageloader.patch;

import android.os.Handler;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Load'n'display GIF task. Loads the GIF file from disk cache or network and displays it in {@link ImageAware} using
 * {@link DisplayGifTask}.
 */
public class LoadAndDisplayGifTask implements Runnable, IoUtils.CopyListener {

	private final GifImageLoaderEngine engine;
	private final GifImageLoadingInfo imageLoadingInfo;
	private final Handler handler;

	// Helper references
	private final ImageAware imageAware;
	private final String uri;
	private final String memoryCacheKey;
	private final ImageDownloader downloader;
	private final GifImageLoaderConfiguration configuration;
	private LoadedFrom loadedFrom;

	public LoadAndDisplayGifTask(GifImageLoaderEngine engine, GifImageLoadingInfo imageLoadingInfo,
			GifImageLoaderConfiguration configuration, Handler handler) {
		this.uri = imageLoadingInfo.uri;
		this.downloader = configuration.mImageDownloader;
		this.configuration = configuration;
		this.handler = handler;
		this.memoryCacheKey = imageLoadingInfo.memoryCacheKey;
		this.imageAware = imageLoadingInfo.imageAware;
		this.imageLoadingInfo = imageLoadingInfo;
		this.engine = engine;
	}

	@Override
	public void run() {
		ReentrantLock loadFromUriLock = imageLoadingInfo.loadFromUriLock;

		L.d("Start display image task [%s]", memoryCacheKey);
		// This only logs; the lock() below blocks until the other load finishes.
		if (loadFromUriLock.isLocked()) {
			L.d("Image already is loading. Waiting... [%s]", memoryCacheKey);
		}

		// The lock covers only the load, and finally releases it on every exit path. The display
		// is posted after the lock is released, so waiting tasks are not held up by it.
		loadFromUriLock.lock();
		File gifFile;
		try {
			// Checked after acquiring the lock, since the view may have been collected or reused
			// while waiting.
			checkTaskNotActual();

			gifFile = tryLoadGifFile();
			if (gifFile == null) {
				// A null file means loading failed or was aborted, and nothing is displayed.
				return;
			}
		} catch (TaskCancelledException e) {
			fireCancelEvent();
			return;
		} finally {
			loadFromUriLock.unlock();
		}

		DisplayGifTask displayGifTask = new DisplayGifTask(gifFile, imageLoadingInfo, engine, loadedFrom);
		runTask(displayGifTask, handler, engine);
	}

	private void fireCancelEvent() {
	}

	private void fireFailEvent(final FailReason.FailType failType, final Throwable failCause) {
	}

	/**
	 * @return <b>true</b> - if image was downloaded successfully; <b>false</b> - otherwise
	 */
	private boolean tryCacheImageOnDisk() throws TaskCancelledException {
		L.d("Cache image on disk [%s]", memoryCacheKey);

		boolean loaded;
		try {
			loaded = downloadImage();
		} catch (IOException e) {
			L.e(e);
			loaded = false;
		}
		return loaded;
	}

	/** @return <b>true</b> - if image was downloaded successfully; <b>false</b> - otherwise */
	private boolean downloadImage() throws IOException {
		InputStream is = downloader.getStream(uri, null);
		// The copy listener is this task; onBytesCopied always returns true, so the copy never
		// stops early.
		return configuration.mDiskCache.save(uri, is, this);
	}

	/** Checks that the target ImageAware is neither collected by GC nor reused for another image. */
	private void checkTaskNotActual() throws TaskCancelledException {
		checkViewCollected();
		checkViewReused();
	}

	/** Checks whether target ImageAware collected by GC */
	private void checkViewCollected() throws TaskCancelledException {
		if (isViewCollected()) {
			throw new TaskCancelledException();
		}
	}

	/** @return <b>true</b> - if target ImageAware is collected by GC; <b>false</b> - otherwise */
	private boolean isViewCollected() {
		if (imageAware.isCollected()) {
			L.d("ImageAware was collected by GC. Task is cancelled. [%s]", memoryCacheKey);
			return true;
		}
		return false;
	}

	/** Checks whether memory cache key (image URI) for current ImageAware is actual */
	private void checkViewReused() throws TaskCancelledException {
		if (isViewReused()) {
			throw new TaskCancelledException();
		}
	}

	/**
	 * Checks whether memory cache key (image URI) for current ImageAware is actual. If ImageAware is reused for another
	 * task then current task should be cancelled.
	 * 
	 * @return <b>true</b> - if current ImageAware is reused for another task; <b>false</b> - otherwise
	 */
	private boolean isViewReused() {
		String currentCacheKey = engine.getLoadingUriForView(imageAware);
		boolean imageAwareWasReused = !memoryCacheKey.equals(currentCacheKey);
		if (imageAwareWasReused) {
			L.d("ImageAware is reused for another image. Task is cancelled. [%s]", memoryCacheKey);
			return true;
		}
		return false;
	}

	/** Checks whether the current task was interrupted */
	private void checkTaskInterrupted() throws TaskCancelledException {
		if (isTaskInterrupted()) {
			throw new TaskCancelledException();
		}
	}

	/** @return <b>true</b> - if current task was interrupted; <b>false</b> - otherwise */
	private boolean isTaskInterrupted() {
		// Thread.interrupted() clears the interrupt flag, so an immediate second check returns
		// false.
		if (Thread.interrupted()) {
			L.d("Task was interrupted [%s]", memoryCacheKey);
			return true;
		}
		return false;
	}

	/**
	 * Tries to get the GIF file from disk cache, downloading it into the disk cache if it is not there
	 * 
	 * @throws TaskCancelledException
	 *             if current task was cancelled
	 */
	private File tryLoadGifFile() throws TaskCancelledException {
		File gifFile = null;
		try {
			gifFile = configuration.mDiskCache.get(uri);
			// A null cache entry, or an entry whose file no longer exists, triggers a download.
			if (gifFile != null && gifFile.exists()) {
				L.d("Load image from disk cache [%s]", memoryCacheKey);
				loadedFrom = LoadedFrom.DISC_CACHE;

				// Cancellation is re-checked only on a cache hit, before the file is handed back.
				checkTaskNotActual();
			}
			if (gifFile == null || !gifFile.exists()) {
				L.d("Load image from network [%s]", memoryCacheKey);
				loadedFrom = LoadedFrom.NETWORK;

				if (tryCacheImageOnDisk()) {
					// The file is read back from the cache after saving, so a save that reports
					// success but stores nothing still yields null.
					gifFile = configuration.mDiskCache.get(uri);

				}
			}
		} catch (IllegalStateException e) {
			// Failure causes are routed by type. Cancellation is rethrown so run() can handle it,
			// and any other throwable ends the load with whatever file was found so far.
			fireFailEvent(FailReason.FailType.NETWORK_DENIED, null);
		} catch (TaskCancelledException e) {
			throw e;
		} catch (OutOfMemoryError e) {
			L.e(e);
			fireFailEvent(FailReason.FailType.OUT_OF_MEMORY, e);
		} catch (Throwable e) {
			L.e(e);
			fireFailEvent(FailReason.FailType.UNKNOWN, e);
		}
		return gifFile;
	}

	@Override
	public boolean onBytesCopied(int current, int total) {
		return true;
	}

	static void runTask(Runnable r, Handler h, GifImageLoaderEngine e) {
		// With a null handler the display task is never run.
		if (h != null) {
			h.post(r);
		}
	}

	/** Thrown when the task is cancelled. */
	class TaskCancelledException extends Exception {
	}
}
