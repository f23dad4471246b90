/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an AsyncTask-like task that runs doInBackground on a shared thread pool instead of the
 * platform's one-at-a-time executor, so a long polling task does not hold up other tasks.
 * onPreExecute, onProgressUpdate (via publishProgress) and onPostExecute run on the main
 * thread; after cancel() neither of the last two runs.
 */
package cn.emagsoftware.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OptionalExecutorTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "OptionalExecutorTask #" + mCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled = false;
	private boolean mExecuted = false;
	private Future<?> mFuture;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	/** Must be called on the main thread, once. */
	public final OptionalExecutorTask<Params, Progress, Result> execute(final Params... params) {
		if (mExecuted) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		mExecuted = true;
		onPreExecute();
		mFuture = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				if (!mCancelled) {
					result = doInBackground(params);
				}
				final Result r = result;
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (!mCancelled) {
							onPostExecute(r);
						}
					}
				});
			}
		});
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		if (mCancelled) {
			return;
		}
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled) {
					onProgressUpdate(values);
				}
			}
		});
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (mCancelled) {
			return false;
		}
		mCancelled = true;
		if (mFuture != null) {
			mFuture.cancel(mayInterruptIfRunning);
		}
		return true;
	}
}
