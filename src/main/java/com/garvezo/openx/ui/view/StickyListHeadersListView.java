package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * The sticky-header list of se.emilsjolander:stickylistheaders, with the header-click listener
 * typed on this class and a listener asked for more rows when the list is scrolled to its end.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public interface OnHeaderClickListener {
		public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public interface OnLoadingMoreLinstener {
		public void OnLoadingMore();
	}

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
		super.setOnHeaderClickListener(listener == null ? null
				: new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l,
							View header, int itemPosition, long headerId, boolean currentlySticky) {
						listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId,
								currentlySticky);
					}
				});
	}

	public void setLoadingMoreListener(final OnLoadingMoreLinstener listener) {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					listener.OnLoadingMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
}
