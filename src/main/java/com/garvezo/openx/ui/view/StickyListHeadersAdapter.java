package com.garvezo.openx.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.ListAdapter} that also returns header views for
 * the items in a list.
 * 
 * @see android.widget.Adapter
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getHeaderId(int position);

}
