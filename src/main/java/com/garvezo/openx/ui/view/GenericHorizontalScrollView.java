/*
 * Decides, for each gesture in a HorizontalScrollView, whether the parent may take over the touch
 * stream. On ACTION_DOWN it blocks the parent from intercepting. Once a move passes the touch
 * slop, it hands the gesture back if the motion is mostly vertical, if there is no child, or if it
 * is already at the edge it is being dragged toward. The isParentDisallowIntercept flag remembers
 * the last request, so a child asking to release interception cannot undo the block.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

public class GenericHorizontalScrollView extends HorizontalScrollView {

    /**
     * Set only on ACTION_DOWN, so each move is measured from where the gesture started, not from
     * the previous event.
     */
    private float mLastMotionX = -1;
    private float mLastMotionY = -1;
    private boolean isParentDisallowIntercept = false;
    private int mTouchSlop;

    public GenericHorizontalScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public GenericHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public GenericHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isParentDisallowIntercept = false;
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
            // The parent is blocked at the start of every gesture; judgeTouchEvent releases it
            // later if the swipe belongs to the parent.
            requestParentDisallowInterceptTouchEvent(true);
        }
        judgeTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        judgeTouchEvent(ev);
        // If the scroll view did not consume the down event, interception goes back to the parent.
        if (!result && ev.getAction() == MotionEvent.ACTION_DOWN) {
            requestParentDisallowInterceptTouchEvent(false);
        }
        return result;
    }

    private void judgeTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            float xFloat = x - mLastMotionX;
            float yFloat = y - mLastMotionY;
            float xDistence = Math.abs(xFloat); // 横向距离差
            float yDistence = Math.abs(yFloat); // 竖向距离差
            // Example with a slop of 16: a down at (100,100) and a move to (110,130) give dx 10
            // and dy 30; dy passes the slop and exceeds dx, so the parent is released.
            if (xDistence > mTouchSlop || yDistence > mTouchSlop) {
                if (yDistence > xDistence) {
                    requestParentDisallowInterceptTouchEvent(false);
                } else if (getChildCount() <= 0) {
                    requestParentDisallowInterceptTouchEvent(false);
                } else {
                    final int childWidth = getChildAt(0).getWidth();
                    // For example, a 1500-pixel child in a 1080-pixel view gives maxScrollX 420;
                    // dragging left while scrollX is 420 releases the parent.
                    final int maxScrollX = childWidth - getWidth();
                    final int scrollX = getScrollX();
                    if (scrollX <= 0 && xFloat > 0) {
                        requestParentDisallowInterceptTouchEvent(false);
                    } else if (scrollX >= maxScrollX
                            && xFloat < 0) {
                        requestParentDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
    }
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);

        // super passes a release on to the parent; this sends the block again while this view
        // still holds it.
        if (!disallowIntercept && isParentDisallowIntercept) {
            ViewParent vp = getParent();
            if (vp != null)
                vp.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept){
        ViewParent view = getParent();
        if (view != null) {
            view.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        isParentDisallowIntercept = disallowIntercept;
    }
}
