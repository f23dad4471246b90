package com.cmcc.migupaysdk.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The foot of a pull-to-refresh list: shows that more rows are loading, or that there are no more.
 */
public class FooterLoadingLayout extends TextView {

	private CharSequence noMoreDataText = "没有更多数据";

	public FooterLoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		setVisibility(GONE);
	}

	public void setNoMoreDataText(CharSequence text) {
		noMoreDataText = text;
	}

	final void showLoading() {
		setText("加载中...");
		setVisibility(VISIBLE);
	}

	final void showNoMoreData() {
		setText(noMoreDataText);
		setVisibility(VISIBLE);
	}

	final void hide() {
		setVisibility(GONE);
	}
}
