/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an AsyncTaskLoader that runs loadInBackgroundImpl off the main thread, wraps its data or its
 * exception in a LoaderResult, keeps the last result and delivers it again when the loader is
 * started again, and hands data it drops to onReleaseData.
 */
package cn.emagsoftware.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseTaskLoader<D> extends AsyncTaskLoader<LoaderResult<D>> {

	private volatile LoaderResult<D> mResult = null;

	public BaseTaskLoader(Context context) {
		super(context);
	}

	/**
	 * Loads the data on a worker thread.
	 *
	 * @param isRefresh true when this loader already holds a result and loads again (content
	 *            changed or forced reload), false for its first load
	 */
	protected abstract D loadInBackgroundImpl(boolean isRefresh) throws Exception;

	/** Called with data that is no longer delivered: replaced, cancelled or reset. */
	protected abstract void onReleaseData(D data);

	@Override
	public final LoaderResult<D> loadInBackground() {
		boolean isRefresh = mResult != null;
		try {
			return new LoaderResult<D>(null, loadInBackgroundImpl(isRefresh));
		} catch (Exception e) {
			return new LoaderResult<D>(e, null);
		}
	}

	@Override
	public void deliverResult(LoaderResult<D> result) {
		if (isReset()) {
			release(result);
			return;
		}
		LoaderResult<D> old = mResult;
		mResult = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
		if (old != null && old != result && old.getData() != result.getData()) {
			release(old);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(LoaderResult<D> result) {
		super.onCanceled(result);
		LoaderResult<D> current = mResult;
		if (current == null || current.getData() != result.getData()) {
			release(result);
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mResult != null) {
			release(mResult);
			mResult = null;
		}
	}

	private void release(LoaderResult<D> result) {
		if (result != null && result.getData() != null) {
			onReleaseData(result.getData());
		}
	}
}
