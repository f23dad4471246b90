/*
 * A ScrollView that, on every dispatched event, asks the view given to setParent not to intercept.
 * The one exception is a move past the touch slop that pulls down while the view is already
 * scrolled to the top; that move releases the view so it can take the gesture. The down point is
 * saved in onInterceptTouchEvent, and isParentDisallowIntercept tracks the last request.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public class GenericScrollView extends ScrollView{

	private float mLastMotionX = -1;
	private float mLastMotionY = -1;
	
	public GenericScrollView(Context context) {
		super(context);
		
	}
	
	public GenericScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public GenericScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	private ViewGroup mParent;
	/**
	 * Requests from judgeTouchEvent go to this view, not to getParent(). Until it is set, those
	 * requests only update isParentDisallowIntercept.
	 */
	public void setParent(ViewGroup parent) {
		mParent = parent;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before super for every event, so each judgement is made before
		// onInterceptTouchEvent records a new down point.
		judgeTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			isParentDisallowIntercept = false;
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			
		}
		
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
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
				// Example with slop 16: scrollY 0, a down at y 100 and a move to y 130 give yFloat
				// 30, so the parent is released and the final request is skipped.
				if(getScrollY() <= 0 && yFloat>mTouchSlop)
				{
					requestParentDisallowInterceptTouchEvent(false);
					return;
				}
				
			}
		}
		requestParentDisallowInterceptTouchEvent(true);
	}
	
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private boolean isParentDisallowIntercept = false;
	/**
	 * This re-assertion goes through getParent(), while judgeTouchEvent's requests go to mParent.
	 */
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		if(!disallowIntercept && isParentDisallowIntercept) {
			
			ViewParent parent = getParent();
			if(parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
	
	private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if(mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
		isParentDisallowIntercept = disallowIntercept;
	}
}
