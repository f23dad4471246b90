/*
 * Wraps one data object with a BaseFragment for the DataHolder adapter framework, reporting view
 * type 0; onCreateView returns null and onUpdateView does nothing.
 */
package com.garvezo.openx.ui.dataholder;

import android.content.Context;
import android.view.View;

import cn.emagsoftware.ui.adapterview.DataHolder;

import com.garvezo.openx.ui.fragment.BaseFragment;

public class SingleGameDataHolder extends DataHolder {

	private BaseFragment mBaseFragment;
	
	public SingleGameDataHolder(Object o, BaseFragment baseFragment) {
		super(o, null, null);
		this.mBaseFragment = baseFragment;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public View onCreateView(Context context, int position, Object o) {
		return null;
		
	}

	@Override
	public void onUpdateView(Context context, int position, View view, Object o) {
		
	}

}
