package com.garvezo.openx.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list or grid that can be pulled down at its top or up at its end to refresh. A loading row
 * sits hidden above and below the list; pulling shows it, and releasing it past its height calls
 * the listener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** getRealMode values: pulled down from the start, pulled up from the end. */
	static final int MODE_PULL_DOWN = 1;
	static final int MODE_PULL_UP = 2;

	private static final float FRICTION = 2.0f;
	private static final int LOADING_HEIGHT_DP = 60;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	/** Which ends may be pulled: MODE_PULL_DOWN, MODE_PULL_UP or both bits. */
	int mAllowedModes = MODE_PULL_DOWN | MODE_PULL_UP;
	private int mRealMode = MODE_PULL_DOWN;
	private boolean mPulling;
	private boolean mRefreshing;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				LOADING_HEIGHT_DP, getResources().getDisplayMetrics());
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooter = new LoadingLayout(context, "上拉加载", "松开加载");
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/** The list or grid this view wraps, made with the view's own XML attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** The end last pulled: 1 for the start (pull down), 2 for the end (pull up). */
	public int getRealMode() {
		return mRealMode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Hides the loading row again once the refresh it started is done. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mHeader.reset();
		mFooter.reset();
		scrollTo(0, 0);
	}

	/** Tells the listener that the list was pulled far enough at the getRealMode end. */
	void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private boolean isReadyForPullDown() {
		AbsListView list = mRefreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isReadyForPullUp() {
		AbsListView list = mRefreshableView;
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom()
						<= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			if (dy > mTouchSlop && (mAllowedModes & MODE_PULL_DOWN) != 0 && isReadyForPullDown()) {
				mRealMode = MODE_PULL_DOWN;
				mPulling = true;
			} else if (dy < -mTouchSlop && (mAllowedModes & MODE_PULL_UP) != 0 && isReadyForPullUp()) {
				mRealMode = MODE_PULL_UP;
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling) {
				int offset = Math.round((event.getY() - mInitialY) / FRICTION);
				offset = mRealMode == MODE_PULL_DOWN ? Math.max(0, offset) : Math.min(0, offset);
				scrollTo(0, -offset);
				loadingLayout().setPulled(Math.abs(offset) >= mLoadingHeight);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (Math.abs(getScrollY()) >= mLoadingHeight) {
					mRefreshing = true;
					loadingLayout().refreshing();
					scrollTo(0, mRealMode == MODE_PULL_DOWN ? -mLoadingHeight : mLoadingHeight);
					onRefresh();
				} else {
					loadingLayout().reset();
					scrollTo(0, 0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private LoadingLayout loadingLayout() {
		return mRealMode == MODE_PULL_DOWN ? mHeader : mFooter;
	}

	/** The row shown while pulling: an icon or spinner and a label for pull, release and refreshing. */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final TextView mLabel;
		private final TextView mLastUpdated;
		private final ImageView mIcon;
		private final ProgressBar mProgress;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel = "正在加载...";

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			setGravity(Gravity.CENTER);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mIcon = new ImageView(context);
			mProgress = new ProgressBar(context);
			mProgress.setVisibility(GONE);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			mLabel = new TextView(context);
			mLastUpdated = new TextView(context);
			mLastUpdated.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mLastUpdated);
			addView(mIcon);
			addView(mProgress);
			addView(texts);
			reset();
		}

		void setPulled(boolean pastRelease) {
			mLabel.setText(pastRelease ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mLabel.setText(mRefreshingLabel);
			mIcon.setVisibility(GONE);
			mProgress.setVisibility(VISIBLE);
		}

		void reset() {
			mLabel.setText(mPullLabel);
			mIcon.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			mLastUpdated.setVisibility(label == null ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mIcon.setImageDrawable(drawable);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mLastUpdated.setTypeface(tf);
		}
	}
}
