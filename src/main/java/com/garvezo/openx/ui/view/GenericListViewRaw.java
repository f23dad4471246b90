/*
 * A ListView that, on the ACTION_DOWN it sees while intercepting, asks its parent not to intercept
 * touches. On each later move past the touch slop, judgeTouchEvent hands the gesture back to the
 * parent when the drag is mostly horizontal, goes upward, the list is empty, or the list sits at
 * its top and is pulled down. Both touch paths measure moves against the down point saved in
 * mLastMotionX and mLastMotionY. Scroll callbacks go to the caller's listener and then to mHelper.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class GenericListViewRaw extends ListView{

	JazzyHelper mHelper;
	
	public GenericListViewRaw(Context context) {
		super(context);	
		mHelper = new JazzyHelper(context, null);
	}
	
	private float mLastMotionX = -1;
	private float mLastMotionY = -1;
	
	public GenericListViewRaw(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new JazzyHelper(context, attrs);
	}

	public GenericListViewRaw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHelper = new JazzyHelper(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Super runs first, so the list's own intercept decision is returned unchanged; the code
		// below only changes the parent's permission.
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
		// A DOWN the list does not consume will not bring it later events, so the parent is
		// released at once.
		if(!result && ev.getAction() == MotionEvent.ACTION_DOWN) {
			requestParentDisallowInterceptTouchEvent(false);
		}
		return result;
	}
	
	private void judgeTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			float x = ev.getX();
			float y = ev.getY();			
			// Deltas are taken from the down point, not the previous move. Example with slop 16:
			// down at (100,100) and a move to (103,80) give yFloat -20, an upward drag, so the
			// parent may intercept.
			float xFloat = x - mLastMotionX;
			float yFloat = y - mLastMotionY;
			float xDistence = Math.abs(xFloat);
			float yDistence = Math.abs(yFloat);
			if(xDistence > mTouchSlop || yDistence > mTouchSlop) {
				if(xDistence > yDistence) {
					requestParentDisallowInterceptTouchEvent(false);
				}
				else if(yFloat < 0) {
					requestParentDisallowInterceptTouchEvent(false);
				}
				else if(getChildCount() <= 0) {
					requestParentDisallowInterceptTouchEvent(false);
				}
				else if(getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
					requestParentDisallowInterceptTouchEvent(false);
				}
			}			
		}		
	}
	
	@Override
	public void setOnScrollListener(final OnScrollListener listener) {
		// Passing null still installs this wrapper, so mHelper keeps receiving both callbacks
		// after the caller's listener is removed.
		super.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(listener != null) {
					listener.onScrollStateChanged(view, scrollState);
				}
				mHelper.onScrollStateChanged(view, scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if(listener != null) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				mHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
	
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private boolean isParentDisallowIntercept = false;
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) 
	{
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// Super passes a release up the parent chain. While this view holds a disallow, it sends
		// true again so a child's release does not undo it.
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
		// The flag is recorded even when there is no parent.
		isParentDisallowIntercept = disallowIntercept;
	}
	
	public OnScrollListener getHelper() {
		return mHelper;
	}
}
