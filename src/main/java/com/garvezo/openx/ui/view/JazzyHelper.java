package com.garvezo.openx.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.garvezo.openx.util.ResourcesUtil;

import java.util.HashSet;

/**
 * Scroll listener of the app's lists that animates rows as they come into view while scrolling.
 * The styleable JazzyListView sets it up: effect (0 none, 1 grow, 2 fade, 3 slide in),
 * only_animate_new_items (a row is animated the first time it shows only) and only_animate_fling
 * (rows move only during a fling). Without attributes no row is animated.
 */
public class JazzyHelper implements AbsListView.OnScrollListener {

	public static final int STANDARD = 0;
	public static final int GROW = 1;
	public static final int FADE = 2;
	public static final int SLIDE_IN = 3;

	private static final int DURATION = 300;

	private int mEffect = STANDARD;
	private boolean mOnlyAnimateNewItems = false;
	private boolean mOnlyAnimateOnFling = false;
	private boolean mIsScrolling = false;
	private boolean mIsFlinging = false;
	private int mFirstVisible = -1;
	private int mLastVisible = -1;
	private final HashSet<Integer> mAlreadyAnimated = new HashSet<Integer>();

	public JazzyHelper(Context context, AttributeSet attrs) {
		int[] styleable = ResourcesUtil.getStyleableArray(context, "JazzyListView");
		if (attrs != null && styleable != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, styleable);
			mEffect = a.getInt(ResourcesUtil.getStyleable(context, "JazzyListView_effect"), STANDARD);
			mOnlyAnimateNewItems = a.getBoolean(ResourcesUtil.getStyleable(context, "JazzyListView_only_animate_new_items"), false);
			mOnlyAnimateOnFling = a.getBoolean(ResourcesUtil.getStyleable(context, "JazzyListView_only_animate_fling"), false);
			a.recycle();
		}
	}

	public void setTransitionEffect(int effect) {
		mEffect = effect;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mIsScrolling = scrollState != SCROLL_STATE_IDLE;
		mIsFlinging = scrollState == SCROLL_STATE_FLING;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		boolean shouldAnimate = mIsScrolling && (!mOnlyAnimateOnFling || mIsFlinging) && mEffect != STANDARD;
		if (shouldAnimate && mFirstVisible >= 0) {
			// rows that came in at the top, then those that came in at the bottom
			for (int i = firstVisibleItem; i < mFirstVisible && i <= lastVisibleItem; i++) {
				animateRow(view.getChildAt(i - firstVisibleItem), i, false);
			}
			for (int i = Math.max(mLastVisible + 1, firstVisibleItem); i <= lastVisibleItem; i++) {
				animateRow(view.getChildAt(i - firstVisibleItem), i, true);
			}
		}
		mFirstVisible = firstVisibleItem;
		mLastVisible = lastVisibleItem;
	}

	private void animateRow(View item, int position, boolean scrollingDown) {
		if (item == null || (mOnlyAnimateNewItems && !mAlreadyAnimated.add(position))) {
			return;
		}
		item.animate().cancel();
		switch (mEffect) {
			case GROW:
				item.setPivotX(item.getWidth() / 2f);
				item.setPivotY(item.getHeight() / 2f);
				item.setScaleX(0.01f);
				item.setScaleY(0.01f);
				item.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
				break;
			case FADE:
				item.setAlpha(0f);
				item.animate().alpha(1f).setDuration(DURATION).start();
				break;
			case SLIDE_IN:
				item.setTranslationY((scrollingDown ? 1 : -1) * item.getHeight() / 2f);
				item.animate().translationY(0f).setDuration(DURATION).start();
				break;
			default:
				break;
		}
	}
}
