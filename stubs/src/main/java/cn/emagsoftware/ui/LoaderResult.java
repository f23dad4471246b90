/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * what a BaseTaskLoader hands its callbacks, either the data it loaded or the exception it hit.
 */
package cn.emagsoftware.ui;

public class LoaderResult<D> {

	private final Exception mException;
	private final D mData;
	/** Set once the result has reached the callbacks, so a later delivery can say so. */
	boolean mDelivered = false;

	public LoaderResult(Exception exception, D data) {
		mException = exception;
		mData = data;
	}

	public Exception getException() {
		return mException;
	}

	public D getData() {
		return mData;
	}
}
