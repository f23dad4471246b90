/*
 * A vertical LinearLayout that scrolls its own content upward, between offset 0 and a configurable
 * maximum, in response to vertical drags and flings. onInterceptTouchEvent takes over mostly
 * vertical drags from the children. onTouchEvent then feeds the events to a GestureDetectorCompat,
 * whose listener either scrolls by the clamped drag distance or starts an OverScroller fling.
 * computeScroll moves the content one animation frame at a time for flings and for
 * scrollToPosition. Interception stays off until setTopScrollMaxHeight receives a positive height.
 */
package com.garvezo.openx.parse.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollUpLinearLayout extends LinearLayout {

    /**
     * Gates interception. Only setTopScrollMaxHeight sets it, and only to true when given a
     * positive height.
     */
    private boolean mCouldScroll = false;
    /**
     * Position of the ACTION_DOWN seen during interception; MOVE deltas are measured from it.
     * onTouchEvent clears it on UP or CANCEL.
     */
    private float mInitX;
    private float mInitY;
    /**
     * Platform touch slop in pixels: the vertical travel needed before a drag is intercepted.
     */
    private int mTouchSlop;
    private OverScroller mScroller;
    private GestureDetectorCompat mGestureDetector;
    private OnScrollListener mOnScrollListener;

    public ScrollUpLinearLayout(Context context) {
        super(context);
        initConfiguration(context);
    }

    public ScrollUpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfiguration(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScrollUpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfiguration(context);
    }

    /**
     * Shared by all constructors. mGestureListener is declared further down, but field
     * initializers run before the constructor body, so it is already set here.
     */
    private void initConfiguration(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs after the superclass constructor, so vertical orientation wins over any orientation
        // given in XML attributes.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Flings from the current scrollY with x pinned to 0 and y bounded to [0, mTopScrollHeight].
     * The posted invalidate is what makes computeScroll start stepping the animation.
     */
    private void fling(int velocityX, int velocityY) {
        // Stops any running animation so the new fling starts from where the content is now.
        mScroller.forceFinished(true);
        mScroller.fling(
                0, getScrollY(), // start
                velocityX, velocityY, // velocities
                0, 0, // x
                0, mTopScrollHeight); // y
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Takes over the touch stream once a drag is more vertical than horizontal.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCouldScroll)
            return mCouldScroll;
        switch(ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling at once. The detector is fed the DOWN here
                // because, once a child has taken the DOWN, onTouchEvent never sees it, and later
                // onScroll and onFling need a start event.
                mScroller.forceFinished(true);
                mGestureDetector.onTouchEvent(ev);
                mInitX = ev.getX();
                mInitY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mGestureDetector.onTouchEvent(ev);
                // Example with a slop of 8: dx 3 and dy 10 intercepts; dx 12 and dy 10 does not,
                // because the drag is more horizontal than vertical.
                float deltaX = ev.getX() - mInitX;
                float deltaY = ev.getY() - mInitY;
                // Only a mostly vertical drag past the touch slop is taken. A drag with dy above
                // the slop and above dx intercepts; otherwise it is left to the children.
                if (Math.abs(deltaY) > mTouchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                    // Keeps ancestor views from taking the stream once this view has claimed it.
                    requestDisallowInterceptTouchEvent(true);
                    mScroller.forceFinished(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mInitX = 0;
                mInitY = 0;
                break;
        }
        // onDown returns true, so the detector reports the DOWN as consumed and this view keeps
        // receiving the gesture when no child handles it.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        boolean needsInvalidate = false;
        // Returns true while a fling or startScroll is still running. Each frame applies the
        // position and posts the next frame; re-posting stops once the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            needsInvalidate = true;
        }

        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Upper bound for scrollY. The default of 0 leaves no scroll range.
     */
    private int mTopScrollHeight = 0;

    public void setTopScrollMaxHeight(int topMaxHeight) {
        mTopScrollHeight = topMaxHeight;
        if (mTopScrollHeight > 0) {
            mCouldScroll = true;
        }
    }

    public int getMaxTopScrollHeight() {
        return mTopScrollHeight;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated: a finger moving up gives a negative velocityY, but scrollY must
            // grow. For example, -2000 becomes a fling of 2000 toward mTopScrollHeight.
            ScrollUpLinearLayout.this.fling(0, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous position minus the current one, so it is positive when the
            // finger moves up. Example with a maximum of 300: scrollY 280 plus distance 40 gives
            // 320, which is clamped to 300, and movedDis becomes 20.
            int scrollY = getScrollY();
            int toScroll = scrollY + (int) distanceY;

            int movedDis = (int) distanceY;

            if (toScroll <= 0) {
                ScrollUpLinearLayout.this.scrollTo(0, 0);
                movedDis = 0 - scrollY;
            } else if (toScroll >= mTopScrollHeight) {
                ScrollUpLinearLayout.this.scrollTo(0, mTopScrollHeight);
                movedDis = mTopScrollHeight - scrollY;
            } else {
                ScrollUpLinearLayout.this.scrollTo(0, toScroll);
            }
            // The listener receives the distance actually moved after clamping, not the raw drag
            // distance.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(movedDis);
            }
            return true;
        }
    };

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public interface OnScrollListener {
        void onScroll(int distance);
    }

    /**
     * 滑动到指定位置
     *
     * @param position The position that needs to scroll to
     */
    public void scrollToPosition(int position) {
        // Animates over 500 ms from the current scrollY. position is not clamped to [0,
        // mTopScrollHeight].
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, position - getScrollY(), 500);
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
