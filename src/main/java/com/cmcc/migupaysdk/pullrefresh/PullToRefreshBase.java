package com.cmcc.migupaysdk.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view under a header that the user pulls down to refresh; the subclass tells when its
 * view is at the top or bottom, and pulling up at the bottom loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Hears a pull down (refresh) and a pull up (load more). */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private int pullDirection;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
	}

	/** Starts loading more rows, unless a load is already running. */
	protected void startLoading() {
		if (!loading && !refreshing && listener != null) {
			loading = true;
			listener.onPullUpToRefresh();
		}
	}

	protected final boolean isLoading() {
		return loading;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && pullRefreshEnabled && !refreshing && isReadyForPullDown()) {
				pullDirection = 1;
			} else if (-dy > touchSlop && pullLoadEnabled && isReadyForPullUp()) {
				pullDirection = -1;
			}
			return pullDirection != 0;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 1) {
				setHeaderHeight((int) (dy / 2));
				header.setText(dy / 2 > threshold ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection == 1 && dy / 2 > threshold && listener != null) {
				refreshing = true;
				setHeaderHeight(threshold);
				header.setText("正在刷新...");
				listener.onPullDownToRefresh();
			} else if (pullDirection == 1) {
				setHeaderHeight(0);
			} else if (pullDirection == -1 && -dy / 2 > threshold) {
				startLoading();
			}
			pullDirection = 0;
			return true;
		default:
			return false;
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.height = Math.max(0, height);
		header.setLayoutParams(params);
	}
}
