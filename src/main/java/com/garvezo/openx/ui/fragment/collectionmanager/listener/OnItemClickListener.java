/*
 * Callback contract for item clicks, delete clicks and load-more requests in the collection list.
 */
package com.garvezo.openx.ui.fragment.collectionmanager.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onDeleteClick(int position);

    void onLoadMore(boolean isReflash);
}
