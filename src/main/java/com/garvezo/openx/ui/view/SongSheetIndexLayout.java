/*
 * A two-child ViewGroup that stacks a header above a content view and scrolls itself vertically
 * between 0, with the header fully shown, and header height minus topBarHeight, with only a
 * top-bar strip of the header left visible. onMeasure needs exactly two children and a prior
 * setTopBarHeight call, and it sizes the content to fill the space below that strip.
 * onInterceptTouchEvent takes over clearly vertical drags and onTouchEvent tracks them. On
 * release, a Scroller settles toward one end, advanced frame by frame in computeScroll. isOpen
 * remembers which end was chosen so a relayout can restore the collapsed position, and each scroll
 * change is passed to the optional listener.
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

public class SongSheetIndexLayout extends ViewGroup {

    /**
     * Receives the new vertical scroll offset from onScrollChanged.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mOnScrollListener;

    private View header;

    /**
     * Holds -1 until setTopBarHeight is called, and onMeasure throws while it is still -1.
     */
    private int topBarHeight = -1;

    /**
     * Set to true when the last settle went to 0 and false when it went toward the collapsed end;
     * onLayout reads it to re-apply the collapsed scroll.
     */
    private boolean isOpen = true;
    private boolean shouldScroll = false;
    /**
     * Toggled on every moveToTop call, so the animation there can start only on alternate calls.
     */
    private boolean expand = true;

    /**
     * Touch slop decides when a drag counts as vertical, and the minimum fling velocity decides
     * when a release counts as a fling.
     */
    public SongSheetIndexLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        minVelocity = vc.getScaledMinimumFlingVelocity();
        mScroller = new Scroller(context);
    }

    public SongSheetIndexLayout(Context context) {
        this(context, null);
    }

    public SongSheetIndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be set before the layout is measured.
     *
     * @param topBarHeight
     */
    public void setTopBarHeight(int topBarHeight) {
        if (topBarHeight < 0) {
            throw new IllegalArgumentException("topBarHeight < 0");
        }
        // Only a changed value relayouts; shouldScroll makes the next onLayout re-snap to the
        // collapsed position if the view is closed.
        if (this.topBarHeight != topBarHeight) {
            shouldScroll = true;
            this.topBarHeight = topBarHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() != 2) {
            throw new IllegalStateException(
                    "in IndexLayout,child count should be 2");
        }
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Exact sizes are needed because the content height is derived from this view's own
        // measured height.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("IndexLayout can not run at 'MeasureSpec.UNSPECIFIED'" +
                    " mode.");
        }

        // View's default measuring sets this view's measured size, so getMeasuredHeight below is
        // valid; the children are measured by hand after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        header = getChildAt(0);
        View content = getChildAt(1);

        // A fixed pixel height is forced exactly, while WRAP_CONTENT or MATCH_PARENT let the
        // header take whatever height it asks for.
        int headerHeight = header.getLayoutParams().height;
        if (headerHeight != ViewGroup.LayoutParams.WRAP_CONTENT && headerHeight != ViewGroup
                .LayoutParams.MATCH_PARENT) {
            header.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerHeight,
                    MeasureSpec.EXACTLY));
        } else {
            header.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec
                    .UNSPECIFIED));
        }

        if (topBarHeight == -1) {
            throw new IllegalStateException("call setTopBarHeight(int topBarHeight) first.");
        }

        if (topBarHeight > header.getMeasuredHeight()) {
            throw new IllegalStateException("topBarHeight size should below header height.");
        }

        if (topBarHeight > getMeasuredHeight()) {
            throw new IllegalStateException("topBarHeight size should below IndexLayout " +
                    "height.");
        }

        // For example, 1920 minus a 150 top bar gives 1770, so at full collapse the content
        // exactly fills the area under the remaining bar.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((getMeasuredHeight() -
                topBarHeight), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(1);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        // The content sits right under the full header, so the children are taller than this view
        // by header height minus topBarHeight, which is the scroll range.
        content.layout(0, header.getMeasuredHeight(), content.getMeasuredWidth(), header
                .getMeasuredHeight() + content.getMeasuredHeight());
        // header.getHeight() is only valid after layout, so the collapsed offset is restored here
        // rather than in setTopBarHeight.
        if (shouldScroll) {
            shouldScroll = false;
            if (!isOpen) {
                scrollTo(0, header.getHeight() - topBarHeight);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            initX = ev.getX();
            initY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float curX = ev.getX();
            float curY = ev.getY();
            float disX = curX - initX;
            float disY = curY - initY;
            // The vertical distance must pass the slop and exceed the horizontal distance.
            if (Math.abs(disY) > mTouchSlop && Math.abs(disY) > Math.abs(disX)) {
                // Pulling down while fully open leaves the event to the child.
                if (disY > 0 && getScrollY() == 0) {
                } else {
                    int maxUpScrollY = header.getHeight() - topBarHeight;
                    // Pushing up while fully collapsed also leaves it to the child, for example so
                    // the content can scroll itself.
                    if (disY < 0 && getScrollY() == maxUpScrollY) {
                    } else {
                        intercept = true;
                        // The child already consumed ACTION_DOWN, so onTouchEvent will not see it;
                        // the reference point and the velocity tracker are set up here instead,
                        // and any running settle is stopped.
                        initX = curX;
                        initY = curY;
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(ev);
                        mScroller.forceFinished(true);
                    }
                }
            }
        }
        return intercept;
    }

    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private float initX;
    private float initY;
    private float minVelocity;
    private int mTouchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts a new tracker and stops a settle animation so the finger
                // takes control at once.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                float curX = event.getX();
                float curY = event.getY();
                float disX = curX - initX;
                float disY = curY - initY;
                initX = curX;
                initY = curY;
                // A finger moving down gives a positive disY, which lowers scrollY and reveals the
                // header; for example, scrollY 100 with disY 30 gives 70, clamped to [0, max].
                float newScrollY = getScrollY() - disY;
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
            case MotionEvent.ACTION_UP:
                int maxScrollY = header.getHeight() - topBarHeight;
                if (action == MotionEvent.ACTION_UP) {
                    mVelocityTracker.computeCurrentVelocity(1000);

                    float yVelocity = mVelocityTracker.getYVelocity();
                    // A downward fling at or above the minimum velocity opens fully.
                    if (yVelocity >= minVelocity) {
                        mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
                        isOpen = true;
                    } else if (yVelocity <= -minVelocity) {
                        // An upward fling collapses; mStartOffset makes it stop that many pixels
                        // short of max, unless scrollY is already inside that margin, in which
                        // case it goes all the way.
                        if (getScrollY() > maxScrollY - mStartOffset)
                            mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
                        else
                            mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY() - mStartOffset);
                        isOpen = false;
                    } else if ((maxScrollY - getScrollY()) < (mStartOffset / 2) && mStartOffset > 0) {
                        mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
                        isOpen = false;
                    } else if (getScrollY() > maxScrollY / 2) {
                        mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY() - mStartOffset);
                        isOpen = false;
                    } else {
                        mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
                        isOpen = true;
                    }
                } else {
                    // A cancel ignores velocity and offset and snaps to whichever end the halfway
                    // mark favours.
                    if (getScrollY() > maxScrollY / 2) {

                        mScroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
                        isOpen = false;
                    } else {
                        mScroller.startScroll(0, getScrollY(), 0, -getScrollY());
                        isOpen = true;
                    }
                }
                // Starts the animation frames that computeScroll advances; the tracker is
                // recycled, so each gesture must obtain a new one.
                ViewCompat.postInvalidateOnAnimation(this);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true; // 持续消费触摸事件
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame applies the scroller position and asks for another frame until the scroller
        // finishes.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }

    public void moveToTop() {
        if (getMaxScrollY() > getScrollY() && expand) {
            // Animates over 1500 ms to the collapsed end when not already there.
            mScroller.startScroll(0, getScrollY(), 0, getMaxScrollY() - getScrollY(), 1500);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        expand = !expand ? true : false;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public int getMaxScrollY() {
        // Returns -1 before the first measure, because header is assigned in onMeasure.
        return header == null ? -1 : header.getHeight() - topBarHeight;
    }

    public void scrollToPosition(int pos) {
        // Jumps straight to pos with no animation.
        scrollTo(0, pos);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Sets the margin below max where upward flings and slow releases past halfway settle; 0 means
     * they settle at max.
     */
    public void setStartOffset(int offset) {
        mStartOffset = offset;
    }

    private int mStartOffset;
}
