package com.garvezo.openx.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.zkyc.utils.F;
import com.android.zkyc.view.CartoonView;
import com.android.zkyc.view.RollPaperView;

/**
 * Routes gestures to view1 when it is visible, otherwise to view2, even if view2 is hidden as
 * well.
 */
public class GestureComicListener extends
		GestureDetector.SimpleOnGestureListener {
	private CartoonView view1;
	private RollPaperView view2;

	public GestureComicListener(CartoonView view1, RollPaperView view2) {
		this.view1 = view1;
		this.view2 = view2;
	}

	
	
	@Override
	public boolean onDown(MotionEvent e) {
		F.out("paperplaylistener-----------onDown(MotionEvent e)");
		if (view1.getVisibility() == View.VISIBLE) {
			view1.onDown(e);
		} else {
			view2.onDown(e); 	
		}
		 
		// The view's result is ignored. The base class returns false.
		return super.onDown(e);
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		F.out("paperplaylistener-----------onFling()");
		
		// Flings go only to view2, and only while it is visible.
		if(view2.getVisibility() == View.VISIBLE)
		{
			view2.onFling(e1, e2, velocityX, velocityY);
		}
		
		
		return super.onFling(e1, e2, velocityX, velocityY);
	}



	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		F.out("paperplaylistener-----------onDoubleTapEvent(MotionEvent e)");
		// onDoubleTapEvent also fires for the moves and the up of the second tap. Forwarding only
		// the down acts once per double tap.
		if(e.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (view1.getVisibility() == View.VISIBLE) {
				view1.onDoubleTapEvent(e);
			} else {
				view2.onDoubleTapEvent(e);
			}
		}
		
		
		return super.onDoubleTapEvent(e);
	}



	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		F.out("paperplaylistener-----------onScroll()");
		if (view1.getVisibility() == View.VISIBLE) {
			view1.onScroll(e1, e2, distanceX, distanceY);
		} else {
			view2.onScroll(e1, e2, distanceX, distanceY);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		F.out("paperplaylistener-----------onSingleTapConfirmed(MotionEvent e)");
		if (view1.getVisibility() == View.VISIBLE) {
			view1.onSingleTapConfirmed(e);
		} else {
			view2.onSingleTapConfirmed(e);
		}
		return super.onSingleTapConfirmed(e);
	}
}
