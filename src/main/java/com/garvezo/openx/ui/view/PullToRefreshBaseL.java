package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * PullToRefreshBase with a choice of the ends that may be pulled (Mode) and a listener told
 * which end was pulled.
 */
public abstract class PullToRefreshBaseL<T extends AbsListView> extends PullToRefreshBase<T> {

	public enum Mode {
		PULL_FROM_START(MODE_PULL_DOWN), PULL_FROM_END(MODE_PULL_UP), BOTH(MODE_PULL_DOWN | MODE_PULL_UP);

		final int bits;

		Mode(int bits) {
			this.bits = bits;
		}
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		public void onPullDownToRefresh(PullToRefreshBaseL<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBaseL<V> refreshView);
	}

	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBaseL(Context context) {
		super(context);
	}

	public PullToRefreshBaseL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		mAllowedModes = mode.bits;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	@Override
	void onRefresh() {
		super.onRefresh();
		if (mOnRefreshListener2 != null) {
			if (getRealMode() == MODE_PULL_DOWN) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
