package com.cmcc.migupaysdk.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh: pulling down at the top refreshes; pulling up at the bottom
 * (pull load) or scrolling to the end (scroll load) loads more rows while there are more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private FooterLoadingLayout footer;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		footer = new FooterLoadingLayout(context);
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
					startLoading();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return listView;
	}

	public FooterLoadingLayout getFooterLoadingLayout() {
		return footer;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		if (hasMoreData) {
			footer.hide();
		} else {
			footer.showNoMoreData();
		}
	}

	@Override
	protected void startLoading() {
		if (hasMoreData && !isLoading()) {
			footer.showLoading();
			super.startLoading();
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (hasMoreData) {
			footer.hide();
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		int count = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return count > 0 && listView.getLastVisiblePosition() >= count - 1
				&& (last == null || last.getBottom() <= listView.getHeight());
	}
}
