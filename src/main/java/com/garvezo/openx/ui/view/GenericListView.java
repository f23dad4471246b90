/*
 * A ListView that coordinates vertical swipes with its parent chain, in particular an enclosing
 * ScrollUpLinearLayout, and forwards scroll callbacks to a JazzyHelper as well as to the caller's
 * listener. Touch handling runs after super in dispatchTouchEvent. On ACTION_DOWN it records the
 * start point and blocks the parent only when the nearest ScrollUpLinearLayout has a scrollY equal
 * to its getMaxTopScrollHeight value. Moves past the touch slop then release the parent or check
 * it again, depending on direction and on whether the list is at its top.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garvezo.openx.parse.customview.ScrollUpLinearLayout;

public class GenericListView extends ListView {

    /**
     * Built from the same attrs as the list; it receives scroll callbacks through the wrapper
     * installed in setOnScrollListener.
     */
    JazzyHelper mHelper;
    private float mLastMotionX = -1;
    private float mLastMotionY = -1;
    private boolean isParentDisallowIntercept = false;
    private boolean mNeedCustomTouchEvent = true;   // 是否需要自定义触摸事件
    private int mTouchSlop;


    public GenericListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHelper = new JazzyHelper(context, null);
    }

    public GenericListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHelper = new JazzyHelper(context, attrs);
    }

    public GenericListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mHelper = new JazzyHelper(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so the list and its children handle the event before the
        // parent-interception state is updated for it.
        boolean result = super.dispatchTouchEvent(ev);

        if (isNeedCustomTouchEvent()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                isParentDisallowIntercept = false;
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                checkParentDisallowInterceptTouchEvent();
            }
            judgeTouchEvent(ev);
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        
        if (!isNeedCustomTouchEvent()) {
            return result;
        }

        // The list intercepts from its children only while it holds the parent blocked; once the
        // parent is released, the children keep the events.
        return result && isParentDisallowIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);

        if (isNeedCustomTouchEvent()) {
            judgeTouchEvent(ev);
            // A down event the list did not consume gives interception back to the parent.
            if (!result && ev.getAction() == MotionEvent.ACTION_DOWN) {
                requestParentDisallowInterceptTouchEvent(false);
            }
        }

        return result;
    }

    private void judgeTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            float xFloat = x - mLastMotionX;
            float yFloat = y - mLastMotionY;
            float xDistance = Math.abs(xFloat);
            float yDistance = Math.abs(yFloat);
            // 判断是否可以消费触摸事件
            if (xDistance > mTouchSlop || yDistance > mTouchSlop) {
                // Moves that are mostly horizontal go to the parent. Upward moves use the
                // ScrollUpLinearLayout check. Downward moves release the parent when the list is
                // empty or already at its top, for example first visible position 0 with the first
                // child's top at 0. A downward move in the middle of the list leaves the current
                // state unchanged.
                if (xDistance > yDistance) {
                    requestParentDisallowInterceptTouchEvent(false);
                } else if (yFloat < 0) { // 向上滑动
                    checkParentDisallowInterceptTouchEvent();
                } else if (getChildCount() <= 0) {
                    requestParentDisallowInterceptTouchEvent(false);
                } else if (getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() >= 0) {
                    requestParentDisallowInterceptTouchEvent(false);
                }
            }
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The caller's listener, which may be null, runs before the helper; passing null still
        // installs the wrapper, so the helper keeps receiving callbacks.
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null)
                    listener.onScrollStateChanged(view, scrollState);
                mHelper.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (listener != null)
                    listener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                mHelper.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
    }
    
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);

        // super passes a release on to the parent; this sends the block again while the list still
        // holds it.
        if (!disallowIntercept && isParentDisallowIntercept) {
            ViewParent vp = getParent();
            if (vp != null)
                vp.requestDisallowInterceptTouchEvent(true);
        }
    }

    // 回溯到ScrollUpLinearLayout或最上层父控件
    private ViewParent parent(ViewParent vp) {
        // Stops at the first ScrollUpLinearLayout or at the topmost ancestor, the one whose
        // getParent is null; a null argument is returned unchanged.
        if (vp != null && vp.getParent() != null) {
            if (vp instanceof ScrollUpLinearLayout) {
                return vp;
            } else {
                return parent(vp.getParent());
            }
        } else {
            return vp;
        }
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept){
        ViewParent view = getParent();
        if (view != null) {
            view.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        isParentDisallowIntercept = disallowIntercept;
    }

    // 特定检查，返回：禁止父控件拦截-true，否则-false
    private boolean checkParentDisallowInterceptTouchEvent() {
        ViewParent parent = parent(getParent());
        if (parent instanceof ScrollUpLinearLayout) {
            ScrollUpLinearLayout linearLayout = (ScrollUpLinearLayout) parent;
            // Only an exact match blocks the parent; any other scrollY, or having no
            // ScrollUpLinearLayout in the chain, releases it.
            if (linearLayout.getScrollY() == linearLayout.getMaxTopScrollHeight()) {
                requestParentDisallowInterceptTouchEvent(true);
                return true;
            }
        }

        requestParentDisallowInterceptTouchEvent(false);
        return false;
    }

    public AbsListView.OnScrollListener getHelper(){
    	return mHelper;
    	
    }

    public boolean isNeedCustomTouchEvent() {
        return mNeedCustomTouchEvent;
    }

    /**
     * Passing false skips the custom handling in dispatchTouchEvent, onInterceptTouchEvent and
     * onTouchEvent, so they return the plain ListView results.
     */
    public void setNeedCustomTouchEvent(boolean mNeedCustomTouchEvent) {
        this.mNeedCustomTouchEvent = mNeedCustomTouchEvent;
    }

}
