package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garvezo.openx.ui.fragment.HistoryFragmentSet.OnItemClickListener;

/**
 * The history lists' ItemRemoveRecyclerView: the same sliding rows, reported to the history
 * screens' own listener.
 */
public class ItemRemoveHistoryView extends ItemRemoveRecyclerView {

	private OnItemClickListener mHistoryListener;

	public ItemRemoveHistoryView(Context context) {
		super(context);
	}

	public ItemRemoveHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemRemoveHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mHistoryListener = listener;
	}

	@Override
	protected void onRowClick(View view, int position) {
		if (mHistoryListener != null) mHistoryListener.onItemClick(view, position);
	}

	@Override
	protected void onRowDelete(int position) {
		if (mHistoryListener != null) mHistoryListener.onDeleteClick(position);
	}

	@Override
	protected void onPull(boolean towardsEnd) {
		if (mHistoryListener != null) mHistoryListener.onLoadMore(towardsEnd);
	}
}
