/*
 * Gesture callbacks that forward down, scroll, double-tap and confirmed single-tap events to
 * whichever of two comic views applies, and flings to rollPaperView alone. Each handler returns
 * the SimpleOnGestureListener default, so the target view's own result is ignored.
 */
package com.garvezo.openx.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.zkyc.utils.F;
import com.android.zkyc.view.CartoonView;
import com.android.zkyc.view.RollPaperView;

/**
 * Routes gestures to cartoonView when it is visible, otherwise to rollPaperView, even if rollPaperView is hidden as
 * well.
 */
public class GestureComicListener extends
		GestureDetector.SimpleOnGestureListener {
	private CartoonView cartoonView;
	private RollPaperView rollPaperView;

	/**
	 * Both views are dereferenced in the handlers without null checks, so neither may be null.
	 */
	public GestureComicListener(CartoonView cartoonView, RollPaperView rollPaperView) {
		this.cartoonView = cartoonView;
		this.rollPaperView = rollPaperView;
	}

	
	
	@Override
	public boolean onDown(MotionEvent e) {
		F.out("paperplaylistener-----------onDown(MotionEvent e)");
		// Visibility is read on each event, so showing or hiding cartoonView switches the target
		// between gestures.
		if (cartoonView.getVisibility() == View.VISIBLE) {
			cartoonView.onDown(e);
		} else {
			rollPaperView.onDown(e); 	
		}
		 
		return super.onDown(e);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		F.out("paperplaylistener-----------onFling()");
		
		// Flings go only to rollPaperView, and only while it is visible.
		if(rollPaperView.getVisibility() == View.VISIBLE)
		{
			rollPaperView.onFling(e1, e2, velocityX, velocityY);
		}
		
		
		// The default returns false whether or not rollPaperView took the fling.
		return super.onFling(e1, e2, velocityX, velocityY);
	}



	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		F.out("paperplaylistener-----------onDoubleTapEvent(MotionEvent e)");
		// onDoubleTapEvent is called for the down, the moves and the up of the second tap. Only
		// the down is forwarded, so the target sees one call per double tap.
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (cartoonView.getVisibility() == View.VISIBLE) {
				cartoonView.onDoubleTapEvent(e);
			} else {
				rollPaperView.onDoubleTapEvent(e);
			}
		}
		
		
		return super.onDoubleTapEvent(e);
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		F.out("paperplaylistener-----------onScroll()");
		if (cartoonView.getVisibility() == View.VISIBLE) {
			cartoonView.onScroll(e1, e2, distanceX, distanceY);
		} else {
			rollPaperView.onScroll(e1, e2, distanceX, distanceY);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		F.out("paperplaylistener-----------onSingleTapConfirmed(MotionEvent e)");
		if (cartoonView.getVisibility() == View.VISIBLE) {
			cartoonView.onSingleTapConfirmed(e);
		} else {
			rollPaperView.onSingleTapConfirmed(e);
		}
		return super.onSingleTapConfirmed(e);
	}
}
