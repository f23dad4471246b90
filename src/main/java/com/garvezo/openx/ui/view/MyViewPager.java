/*
 * ViewPager that keeps horizontal drags from scrolling parents but hands a gesture back when it
 * turns vertical or runs past the first or last page; it also sizes its height to its tallest
 * child. On ACTION_DOWN it asks the parent not to intercept, and judgeTouchEvent then releases the
 * parent for moves beyond the touch slop. isParentDisallowIntercept records the last request, so
 * requestDisallowInterceptTouchEvent can reassert it when a child releases.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class MyViewPager extends ViewPager{

    private float mLastMotionX = -1;
    private float mLastMotionY = -1;
    /**
     * When false, horizontal drags at the first or last page stay with the pager instead of going
     * to the parent.
     */
    private boolean mNeedExtraTouchEvent = true;
    /**
     * Mirrors the last value sent to the parent through requestParentDisallowInterceptTouchEvent,
     * and is reset on each ACTION_DOWN.
     */
    private boolean isParentDisallowIntercept = false;
    private int mTouchSlop;

    public MyViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super decides interception first and its result is returned unchanged; the rest only
        // adjusts the parent.
        boolean result = super.onInterceptTouchEvent(ev);
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            isParentDisallowIntercept = false;
            // The down point is the sole origin for distances: later moves are measured from it,
            // not from the previous move.
            mLastMotionX = ev.getX();
            mLastMotionY = ev.getY();
            requestParentDisallowInterceptTouchEvent(true);
        }
        judgeTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        judgeTouchEvent(ev);
        // If the pager does not consume the down event, the parent is freed at once so it can
        // handle the gesture.
        if(result == false && ev.getAction() == MotionEvent.ACTION_DOWN){
            requestParentDisallowInterceptTouchEvent(false);
        }
        return result;
    }

    private void judgeTouchEvent(MotionEvent ev){
        if (ev.getAction() == MotionEvent.ACTION_MOVE){
            float x = ev.getX();
            float y = ev.getY();
            float xFloat = x - mLastMotionX;
            float yFloat = y - mLastMotionY;
            float xDistence = Math.abs(xFloat);
            float yDistence = Math.abs(yFloat);

            // Example with a 16 px slop: a move of x +30, y +5 on page 0 drags toward before the
            // first page, so the parent is freed. A move of x +30, y +40 is vertical and frees the
            // parent on any page.
            if(xDistence > mTouchSlop || yDistence > mTouchSlop){
                if(yDistence > xDistence){
                    requestParentDisallowInterceptTouchEvent(false);
                }else if(isNeedExtraTouchEvent()){
                    int curItem = getCurrentItem();
                    // With no adapter lastItem is 0; with 3 pages it is 2.
                    int lastItem = getAdapter() == null ? 0 : getAdapter().getCount()-1;
                    if(curItem == 0 && xFloat > 0){
                        requestParentDisallowInterceptTouchEvent(false);
                    }else if(curItem == lastItem && xFloat < 0){
                        requestParentDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        //super会把false继续传递给parent，若此前已要求parent不拦截，则在这里重新要求parent不拦截
        if(!disallowIntercept && isParentDisallowIntercept){
            ViewParent parent = getParent();
            if(parent != null){
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    //这个方法只修改parent的拦截状态并记录下来，不改变其他逻辑
    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept){
        ViewParent parent = getParent();
        if(parent != null){
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        isParentDisallowIntercept = disallowIntercept;
    }

    public boolean isNeedExtraTouchEvent() {
        return mNeedExtraTouchEvent;
    }

    public void setNeedExtraTouchEvent(boolean mNeedExtraTouchEvent) {
        this.mNeedExtraTouchEvent = mNeedExtraTouchEvent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: children measuring 120 and 200 px tall make the pager exactly 200 px tall; with
        // no children it is 0.
        int height = 0;
        for(int i=0; i<getChildCount(); i++){
            View child = getChildAt(i);
            // Each child is measured with an unspecified height, so it reports its natural height
            // rather than one limited by the pager's spec.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h > height){
                height = h;
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
