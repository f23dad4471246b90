/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * loader callbacks over a LoaderResult that split each delivery into onLoadSuccess (the data)
 * or onLoadFailure (the exception), telling whether that same result was delivered before.
 */
package cn.emagsoftware.ui;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public abstract class BaseLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<LoaderResult<D>> {

	@Override
	public void onLoadFinished(Loader<LoaderResult<D>> loader, LoaderResult<D> result) {
		if (result == null) {
			return;
		}
		boolean isLoadedBefore = result.mDelivered;
		result.mDelivered = true;
		if (result.getException() != null) {
			onLoadFailure(loader, result.getException(), isLoadedBefore);
		} else {
			onLoadSuccess(loader, result.getData(), isLoadedBefore);
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<D>> loader) {
	}

	protected abstract void onLoadSuccess(Loader<LoaderResult<D>> loader, D data, boolean isLoadedBefore);

	protected abstract void onLoadFailure(Loader<LoaderResult<D>> loader, Exception e, boolean isLoadedBefore);
}
