/*
 * A ViewPager that, on the ACTION_DOWN it intercepts, asks its parent not to intercept. On moves
 * past the touch slop it releases the parent for mostly vertical drags. While mNeedExtraTouchEvent
 * is true, it also releases the parent for a swipe beyond the first or last page.
 * onInterceptTouchEvent and onTouchEvent both run judgeTouchEvent against the saved down point.
 * isParentDisallowIntercept lets requestDisallowInterceptTouchEvent re-assert a disallow that a
 * child's release would clear.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class GenericViewPager extends ViewPager {

	public GenericViewPager(Context context) {
		super(context);
	}
	
	private float mLastMotionX = -1;
	private float mLastMotionY = -1;
	
	public GenericViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			isParentDisallowIntercept = false;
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
		// If the pager does not consume the DOWN, the parent gets the gesture back at once.
		if(!result && ev.getAction() == MotionEvent.ACTION_DOWN) {
			requestParentDisallowInterceptTouchEvent(false);
		}
		return result;
	}
	
	private void judgeTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			float x = ev.getX();
			float y = ev.getY();			
			float xFloat = x - mLastMotionX;
			float yFloat = y - mLastMotionY;
			float xDistance = Math.abs(xFloat);
			float yDistance = Math.abs(yFloat);
			if(xDistance > mTouchSlop || yDistance > mTouchSlop) {
				// Equal distances fall through to the edge check.
				if(yDistance > xDistance) {
					requestParentDisallowInterceptTouchEvent(false);
				}
				else if(isNeedExtraTouchEvent()) {
					int curItem = getCurrentItem();
					// With no adapter lastItem is 0, so page 0 counts as both first and last.
					// Example: 5 pages give lastItem 4, and on page 4 a leftward drag with xFloat
					// -30 releases the parent.
					int lastItem = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
					// xFloat > 0 means the finger moved right, toward a page before the first.
					if(curItem == 0 && xFloat > 0) {
						requestParentDisallowInterceptTouchEvent(false);
					}
					else  if(curItem == lastItem && xFloat < 0) {
						requestParentDisallowInterceptTouchEvent(false);
					}					
				}				
			}			
		}		
	}
	
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private boolean isParentDisallowIntercept = false;
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) 
	{
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		if(!disallowIntercept && isParentDisallowIntercept) {
			
			ViewParent parent = getParent();
			if(parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
	
	private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
		ViewParent parent = getParent();
		if(parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
		isParentDisallowIntercept = disallowIntercept;
	}
	
	/**
	 * Defaults to true. False keeps horizontal drags at the edges inside the pager.
	 */
	private boolean mNeedExtraTouchEvent = true;
	public boolean isNeedExtraTouchEvent() {
		return mNeedExtraTouchEvent;
	}
	public void setNeedExtraTouchEvent(boolean mNeedExtraTouchEvent) {
		this.mNeedExtraTouchEvent = mNeedExtraTouchEvent;
	}
}
