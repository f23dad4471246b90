/*
 * Receives the pager's raw touch events; ReaderController uses them to detect edge swipes.
 */
package com.norronex.reader;

import android.view.MotionEvent;

/**
 * 触摸边缘翻页—Listener
 */
public interface IFlingListener {
	public void onFling(MotionEvent event);
}
