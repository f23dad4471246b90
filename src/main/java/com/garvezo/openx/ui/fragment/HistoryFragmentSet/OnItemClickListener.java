/*
 * Row-tap, row-delete and load-more callbacks that the history list view sends to its owner.
 */
package com.garvezo.openx.ui.fragment.HistoryFragmentSet;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);

    public void onDeleteClick(int position);

    public void onLoadMore(boolean isNeedMore);
}
