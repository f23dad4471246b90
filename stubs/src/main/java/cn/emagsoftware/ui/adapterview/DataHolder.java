/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * one row of a GenericAdapter. It holds the row's data, creates the row view once and rebinds a
 * recycled view of the same type. The image options callers may pass are not read by any holder
 * of the app, so they are not kept.
 */
package cn.emagsoftware.ui.adapterview;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class DataHolder {

	private Object mData;

	public DataHolder(Object data, DisplayImageOptions... options) {
		mData = data;
	}

	/** Builds the row view for data at position. */
	public abstract View onCreateView(Context context, int position, Object data);

	/** Rebinds a view made earlier by onCreateView (of the same type) to data at position. */
	public abstract void onUpdateView(Context context, int position, View view, Object data);

	/** The row's view type, from 0 up; rows of one type share recycled views. */
	public int getType() {
		return 0;
	}

	public Object getData() {
		return mData;
	}
}
