/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an OptionalExecutorTask that holds the objects given to its constructor only weakly (an
 * Activity, a view...). Its callbacks receive them back as Object[]; once any has been
 * collected the callbacks are skipped. doInBackgroundImpl may throw: the exception goes to
 * onException instead of onPostExecute.
 */
package cn.emagsoftware.util;

import java.lang.ref.WeakReference;

public abstract class AsyncWeakTask<Params, Progress, Result> extends OptionalExecutorTask<Params, Progress, Object> {

	private final WeakReference<Object>[] mRefs;
	private Exception mException;

	@SuppressWarnings("unchecked")
	public AsyncWeakTask(Object... objs) {
		mRefs = new WeakReference[objs.length];
		for (int i = 0; i < objs.length; i++) {
			mRefs[i] = new WeakReference<Object>(objs[i]);
		}
	}

	protected abstract Result doInBackgroundImpl(Params... params) throws Exception;

	protected void onPreExecute(Object[] objs) {
	}

	protected void onPostExecute(Object[] objs, Result result) {
	}

	protected void onException(Object[] objs, Exception e) {
		LogManager.logE(AsyncWeakTask.class, "execute AsyncWeakTask failed.", e);
	}

	/** The objects given to the constructor, or null once any of them has been collected. */
	private Object[] objects() {
		Object[] objs = new Object[mRefs.length];
		for (int i = 0; i < mRefs.length; i++) {
			objs[i] = mRefs[i].get();
			if (objs[i] == null) {
				return null;
			}
		}
		return objs;
	}

	@Override
	protected final void onPreExecute() {
		Object[] objs = objects();
		if (objs != null) {
			onPreExecute(objs);
		}
	}

	@Override
	protected final Object doInBackground(Params... params) {
		try {
			return doInBackgroundImpl(params);
		} catch (Exception e) {
			mException = e;
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		Object[] objs = objects();
		if (objs == null) {
			return;
		}
		if (mException != null) {
			onException(objs, mException);
		} else {
			onPostExecute(objs, (Result) result);
		}
	}
}
