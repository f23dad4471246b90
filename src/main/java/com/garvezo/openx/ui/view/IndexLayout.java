/*
 * Stacks a header above a content view and scrolls the whole layout vertically between 0, with the
 * header fully shown, and header height minus topBarHeight, where only the top bar remains.
 * setTopBarHeight must be called before the first measure. onInterceptTouchEvent claims vertical
 * drags, and onTouchEvent makes the scroll follow the finger within that range. On release, a
 * Scroller animates to an open or collapsed position, and computeScroll applies it frame by frame.
 * Scroll changes go to an OnScrollListener.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 包含header和内容两个子View的布局，使得第二个内容view会滑动
 */
public class IndexLayout extends ViewGroup {


	/**
	 * 顶部栏的高度
	 */
	private int topBarHeight = -1;
	/**
	 * Set in onMeasure; it stays null until the first measure, which getMaxScrollY checks.
	 */
	private View header;
	/** 用于完成滚动操作的实例 */
	private Scroller mScroller;
	/** 判断是否处于展开状态 */
	private boolean isOpen = true;
	/** 用于判断是否正在滑动 */
	private int mTouchSlop;
	/** 用于记录手指按下时的x、y坐标 */
	private float initX, initY;
	/** 布局时是否需要重新滚动 */
	private boolean shouldScroll = false;
	/** 滚动的开始点位置 */
	private int mStartOffset;
	/** 记录系统最小滑动速度 */
	private float minVelocity;
	/** 跟踪用户的手势滑动速度 */
	private VelocityTracker mVelocityTracker;
	
	/**
	 * IndexLayout向上或向下滑动具体位置使用
	 */
	private OnScrollListener mOnScrollListener;

	public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// Slop and fling velocity are the platform's values scaled for this display.
		minVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
	}

	public IndexLayout(Context context) {
		this(context, null);
	}

	public IndexLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setTopBarHeight(int topBarHeight) {
		if (topBarHeight < 0) {
			throw new IllegalArgumentException("topBarHeight < 0");
		}
		// 如果topBarHeight有变化时会重新请求布局，使得header与content上下位置改变
		if (this.topBarHeight != topBarHeight) {
			// Makes the next onLayout move a collapsed layout to the new collapsed offset.
			shouldScroll = true;
			this.topBarHeight = topBarHeight;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {// IndexLayout大小
		if (getChildCount() != 2) {
			throw new IllegalStateException("in IndexLayout,child count should be 2");
		}
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || specHeightMode == MeasureSpec.UNSPECIFIED) {
			throw new IllegalStateException("IndexLayout can not run at 'MeasureSpec.UNSPECIFIED' mode.");
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		header = getChildAt(0);
		View content = getChildAt(1);// 下方的内容View

		// WRAP_CONTENT and MATCH_PARENT headers are measured with unspecified height so they take
		// their natural height; fixed heights are exact.
		int headerSpecHeight = header.getLayoutParams().height;
		// 正式测量header
		if (headerSpecHeight == LayoutParams.WRAP_CONTENT || headerSpecHeight == LayoutParams.MATCH_PARENT) {
			header.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		} else {
			header.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerSpecHeight, MeasureSpec.EXACTLY));
		}

		// 如果没有设置顶部栏的高度，要抛出异常，提醒调用者
		if (topBarHeight == -1) {
			throw new IllegalStateException("call setTopBarHeight(int topBarHeight) first.");
		}
		if (topBarHeight > header.getMeasuredHeight()) {
			throw new IllegalStateException("topBarHeight size should below header height.");
		}
		if (topBarHeight > getMeasuredHeight()) {
			throw new IllegalStateException("topBarHeight size should below IndexLayout height.");
		}

		// Content gets the layout height minus the top bar, so when collapsed it fills everything
		// below the bar. Example: with layout 800, bar 100 and header 300, content is 700 tall,
		// the maximum scroll is 200, and collapsed content starts 100 px down.
		content.measure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - topBarHeight, MeasureSpec.EXACTLY));// 内容高度为IndexLayout高度减去顶部栏高度
	}

	/**
	 * 在这里对子View进行布局，第一个子View在上面，第二个子View在下面
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(1);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		content.layout(0, header.getMeasuredHeight(), content.getMeasuredWidth(),
				header.getMeasuredHeight() + content.getMeasuredHeight());
		if (shouldScroll) {
			shouldScroll = false;
			if (!isOpen) {
				// Only a collapsed layout is re-scrolled; an open one stays at 0.
				scrollTo(0, header.getHeight() - topBarHeight);
			}
		}
	}

	/**
	 * onInterceptTouchEvent作用:判断当前滑动事件是否是滚动事件
	 * 一般来说返回true即可以接收整个事件流[从ACTION_DOWN 到ACTION_CANCEL | ACTION_UP
	 * ],返回false则只能接收到ACTION_DOWN,而且这个方法不止被调用一次!
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercepted = false;
		super.onInterceptTouchEvent(e);
		int action = e.getAction();
		switch (action) {
	        case MotionEvent.ACTION_DOWN:// ACTION_DOWN作为整个事件的开头,不能被拦截
			initX = e.getX();
			initY = e.getY();
			break;
	        case MotionEvent.ACTION_MOVE:
	    		/** 记录手指移动时的X、Y坐标 */
	    		float currentMoveX = e.getX();
	    		float currentMoveY = e.getY();
	    		/** 分别计算手指滑动的距离 */
	    		float dx = currentMoveX - initX;
	    		float dy = currentMoveY - initY;
	    		/** 判断是否从上到下滑动 */
	    		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {// 如果dx的移动距离比dy大就是横着滑动
	    			// Drags past either end are left to the children, for example pulling down
	    			// while already at 0.
	    			if (dy > 0 && getScrollY() == 0) {// 滚动距离等于0时不要拦截事件
	    			    break;
	    			}
	    			int maxUpScrollY = header.getHeight() - topBarHeight;
	    			// 当dy<0时,getScrollY()一直增加,等于maxUpScrollY时就达到滑动顶部
	    			if (dy < 0 && getScrollY() == maxUpScrollY) {// 滑动到顶部则不要拦截事件
	    				break;
	    			}
	    			// The reference point resets so onTouchEvent measures from where interception
	    			// began; that method gets no ACTION_DOWN for this gesture, so the velocity
	    			// tracker also starts here.
	    			initX = currentMoveX;
	    			initY = currentMoveY;
	    			// 初始化速度追踪器的实例
	    			mVelocityTracker = VelocityTracker.obtain();
	    			// 将当前的事件添加到实例当中
	    			mVelocityTracker.addMovement(e);
	    			// 强制结束滚动
	    			mScroller.forceFinished(true);
	    			intercepted = true;
	    		}
			break;
	        case MotionEvent.ACTION_UP:// ACTION_UP作为整个事件的结尾,不能被拦截
	        case MotionEvent.ACTION_CANCEL:// ACTION_CANCEL不能被被拦截
		break;
		}

		return intercepted;
	}

	/**
	 * 按下时开始跟踪速度，移动时跟随手指滚动(限制在0到最大滚动距离之间)，
	 * 抬手或取消时根据速度和当前位置滚动到展开或折叠状态。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// 获取当前事件的类型
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 初始化速度追踪器的实例
			mVelocityTracker = VelocityTracker.obtain();
			// 将当前的事件添加到实例当中
			mVelocityTracker.addMovement(event);
			// 强制结束滚动
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(event);
			/** 记录手指移动时的X、Y坐标 */
			float currentDownX = event.getX();
			float currentDownY = event.getY();
			/** 分别计算手指滑动的距离 */
			float dx = currentDownX - initX;
			float dy = currentDownY - initY;
			initX = currentDownX;
			initY = currentDownY;

			float newScrollY = getScrollY();
			// A finger moving down (dy > 0) lowers scrollY and reveals the header; the result is
			// clamped to 0..max.
			newScrollY = newScrollY - dy;
			int maxUpScrollY = header.getHeight() - topBarHeight;
			if (newScrollY < 0) {
				scrollTo(0, 0);
			} else if (newScrollY > maxUpScrollY) {
				scrollTo(0, maxUpScrollY);
			} else {
				scrollTo(0, (int) newScrollY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:// 抬手和事件取消时的速度监测相类似
			int maxScrollY = header.getHeight() - topBarHeight;
			if (action == MotionEvent.ACTION_UP) {
				// 获取当前手指滑动的速度
				mVelocityTracker.computeCurrentVelocity(1000);
				float yVelocity = mVelocityTracker.getYVelocity();
				/** 如果滑动速度大于系统最小速度,且向下滑动 */
				if (yVelocity >= minVelocity) {// 当向下速度大于系统默认时
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY());//移动到初始位置
					isOpen = true;
					/** 如果滑动速度大于系统最小速度,且向上滑动 */
				} else if (yVelocity <= -minVelocity) {
					// mStartOffset stops an upward fling short of full collapse unless it is
					// already within the offset. Example: with max 200 and offset 40, a fling from
					// 100 stops at 160 and one from 170 goes to 200.
					if (getScrollY() > maxScrollY - mStartOffset) {
						mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
					} else {
						mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY() - mStartOffset);
					}
					isOpen = false;
				} else {// 如果滑动速度小于系统最小速度
					// 距离最大滚动位置不足offset的一半时
					if (maxScrollY - getScrollY() < mStartOffset / 2 && mStartOffset > 0) {
						mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
						isOpen = false;
					} else if (getScrollY() > maxScrollY / 2) {
						// 向上滚动
						mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY() - mStartOffset);
						isOpen = false;
					} else {
						// 向下滚动
						mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
						isOpen = true;
					}
				}
			} else {
				// A cancelled gesture uses only the halfway rule, ignoring velocity and offset.
				if (getScrollY() > maxScrollY / 2) {
					mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
					isOpen = false;
				} else {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
					isOpen = true;
				}
					
			}
			// 进行重绘操作
			ViewCompat.postInvalidateOnAnimation(IndexLayout.this);

			// 回收VelocityTracker对象
			mVelocityTracker.recycle();
			mVelocityTracker = null;

			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame advances the animation started in onTouchEvent and schedules another until it
		// finishes.
		if(!mScroller.isFinished()){
            if(mScroller.computeScrollOffset()){
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                ViewCompat.postInvalidateOnAnimation(IndexLayout.this);
            }
        }
	}
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Receives the new vertical offset for drags, animations and scrollToPosition alike.
			mOnScrollListener.onScroll(t);
		}
	}
	
	/**
	 * 监听IndexLayout向上或向下滑动的位置
	 */
	public interface OnScrollListener {

		void onScroll(int scrollY);

	}
	
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * 获取最大滚动距离，header未测量时返回-1
	 */
	public int getMaxScrollY() {
		// Uses the header's laid-out height; the same bound clamps drags.
		return header == null ? -1 : header.getHeight() - topBarHeight;
	}
	
	/**
	 * 滚动到指定位置
	 */
	public void scrollToPosition(int position) {
		// Jumps without animation or clamping and leaves isOpen unchanged.
		scrollTo(0, position);
		ViewCompat.postInvalidateOnAnimation(IndexLayout.this);
	}

	/**
	 * 设置默认开始偏移量
	 */
	public void setStartOffset(int startOffset) {
		// Distance short of full collapse where snaps stop; 0 makes them go all the way.
		mStartOffset = startOffset;
	}

}
