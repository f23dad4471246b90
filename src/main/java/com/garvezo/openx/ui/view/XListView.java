package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

/**
 * ListView with a pull-down refresh header and a "load more" footer (layouts xlistview_header and
 * xlistview_footer). Pulling the header down past its full height and letting go asks for a
 * refresh; tapping the footer, or stopping a scroll with the footer in sight, asks for the next
 * page until stopLoadMore. With setScrollEnable(false) the list leaves drags to its parents.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private int mHeaderFullHeight;
	private boolean mEnablePullRefresh = true;
	private float mLastY = -1;

	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	private boolean mEnableScroll = true;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		View header = inflater.inflate(ResourcesUtil.getLayout("xlistview_header"), mHeaderView, false);
		mHeaderView.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContent = header.findViewById(ResourcesUtil.getId("xlistview_header_content"));
		mHeaderHint = (TextView) header.findViewById(ResourcesUtil.getId("xlistview_header_hint_textview"));
		mHeaderFullHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("xlistview_header_height"));
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(ResourcesUtil.getLayout("xlistview_footer"), this, false);
		mFooterProgress = mFooterView.findViewById(ResourcesUtil.getId("xlistview_footer_progressbar"));
		mFooterHint = (TextView) mFooterView.findViewById(ResourcesUtil.getId("xlistview_footer_hint_textview"));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes last, once
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
			mFooterView.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		showFooterState();
	}

	public void setScrollEnable(boolean enable) {
		mEnableScroll = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooterState();
		}
	}

	public boolean isLoadingMore() {
		return mPullLoading;
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		showFooterState();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void showFooterState() {
		mFooterProgress.setVisibility(mPullLoading ? VISIBLE : GONE);
		mFooterHint.setText(ResourcesUtil.getString(mPullLoading ? "xlistview_header_hint_loading"
				: "xlistview_footer_hint_normal"));
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mHeaderHint != null) {
			mHeaderHint.setText(ResourcesUtil.getString(height >= mHeaderFullHeight ? "xlistview_header_hint_ready"
					: "xlistview_header_hint_normal"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (mHeaderContent.getHeight() > 0 || deltaY > 0)) {
					setHeaderHeight((int) (mHeaderContent.getHeight() + deltaY / OFFSET_RADIO));
					return true;
				}
				if (!mEnableScroll) {
					return true;
				}
				break;
			default:
				mLastY = -1;
				if (mHeaderContent.getHeight() > 0) {
					boolean refresh = mEnablePullRefresh && mHeaderContent.getHeight() >= mHeaderFullHeight;
					setHeaderHeight(0);
					if (refresh && mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a list that does not scroll never takes a drag from its children for itself
		return mEnableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
