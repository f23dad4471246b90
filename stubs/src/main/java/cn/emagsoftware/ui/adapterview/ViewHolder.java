/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * the child views a DataHolder found once in onCreateView, kept as the row view's tag so
 * onUpdateView can rebind them without looking them up again.
 */
package cn.emagsoftware.ui.adapterview;

import android.view.View;

public class ViewHolder {

	private View[] mParams;

	public ViewHolder(View... params) {
		mParams = params;
	}

	public View[] getParams() {
		return mParams;
	}
}
