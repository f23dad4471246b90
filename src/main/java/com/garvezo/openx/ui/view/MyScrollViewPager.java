/*
 * Endless image carousel built on ViewPager. start gives the adapter the views and, with more than
 * one view, reports a page count of Integer.MAX_VALUE and jumps to a middle position that maps to
 * the first view. A java.util.Timer posts to a Handler at a fixed interval so each page advance
 * runs on the view's thread. Touching the pager pauses the timer until the finger lifts. The
 * second start overload also fills a row of indicator dots and moves the focused dot as pages
 * change.
 */
package com.garvezo.openx.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvezo.openx.util.FixedSpeedScroller;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyScrollViewPager extends ViewPager{
	
	private Context context;
	private List<View> viewList;/**适配数据*/
	/**
	 * A negative value passes the non-zero check in start and makes Timer.schedule throw, so
	 * callers should pass zero or a positive interval.
	 */
	private int mScrollTime = 0;/**轮播间隔时间（为0时保持在第一页，不动）*/
	private Timer timer;
	
	/**
	 * Dot positions, as indexes into viewList, used by the page listener to move focus; curIndex
	 * changes only when a dot layout was given.
	 */
	private int oldIndex = 0;
	private int curIndex = 0;
	
	/**
     * 轮播（自动）
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Adds one to the virtual position, so the count of Integer.MAX_VALUE keeps the
				// carousel moving without wrapping back.
				setCurrentItem(getCurrentItem() + 1);
				break;
			}
		};
	};
	
	public MyScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**不带滚动点的滚动图轮播*/
	public void start(Context Subcontext,List<View> imgList,
			int scrollTime){
		this.context = Subcontext;
		this.viewList = imgList;
		this.mScrollTime = scrollTime;
		
		this.setAdapter(new MyPagerAdapter());
		
		// Auto-scroll and the touch pause need a non-zero interval and at least two views;
		// otherwise the pager stays where it is.
		if(scrollTime != 0 && imgList.size() > 1){
			new FixedSpeedScroller(context).setDuration(this, 700);
	        
	        startTimer();
	        setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any action other than up or cancel stops the timer, and lifting restarts a
					// full interval. Returning false lets the pager still handle the swipe.
					if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
						startTimer();
					}else{
						stopTimer();
					}
					return false;
				}
			});
		}
        
        if (viewList.size() > 1) {
			// Integer.MAX_VALUE / 2 is 1073741823. Subtracting its remainder mod the size lands on
			// a multiple of the size, which maps to view 0; with 4 views that is 1073741823 - 3 =
			// 1073741820.
			setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
					% viewList.size());
		}
	}
	
	/**带滚动点的轮播*/
	public void start(Context mainActivity,List<View> imgList,
			int scrollTime,LinearLayout pointLayout,int pointLayoutId,
			int pointLayoutItemId,int focusedId,int normalId){
		this.context = mainActivity;
		this.viewList = imgList;
		this.mScrollTime = scrollTime;
		
		// Dots are set up before the adapter so the page listener is in place before the first
		// setCurrentItem.
		setPointLayout(pointLayout, pointLayoutId, pointLayoutItemId, focusedId, normalId);
		
		this.setAdapter(new MyPagerAdapter());
		
		if(scrollTime != 0 && imgList.size() > 1){
			new FixedSpeedScroller(context).setDuration(this, 700);
	        
	        startTimer();
	        setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
						startTimer();
					}else{
						stopTimer();
					}
					return false;
				}
			});
		}
        
        if (viewList.size() > 1) {
			setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2
					% viewList.size());
		}
	}
	
	private void setPointLayout(final LinearLayout pointLayout,
			final int pointLayoutId,final int pointLayoutItemId,
			final int focusedId,final int normalId){
		
		// A null layout skips the dots entirely.
		if(pointLayout == null){
			return;
		}
		LayoutInflater from = LayoutInflater.from(context);
		// One dot per view, with the first one focused. viewList must not be empty here, because
		// child 0 is read right after.
		for (int i = 0; i < viewList.size(); i++) {
			View view = from.inflate(pointLayoutId, null);
			pointLayout.addView(view);
		}
		View view=pointLayout.getChildAt(0);
		view.findViewById(pointLayoutItemId).setBackgroundResource(focusedId);
		
		this.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Maps the virtual position back to a view index before moving the focused
				// background.
				curIndex = arg0 % viewList.size();
				pointLayout.getChildAt(oldIndex).findViewById(pointLayoutItemId)
						.setBackgroundResource(normalId);
				pointLayout.getChildAt(curIndex).findViewById(pointLayoutItemId)
						.setBackgroundResource(focusedId);
				oldIndex = curIndex;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero or one view is shown as is; two or more get a near-endless count so the pager
			// can keep scrolling forward.
			return viewList.size() <= 1 ? viewList.size() : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, final int arg1) {
			// The same View objects are reused for every virtual position. When all of them are
			// already children, the one for this position is removed before being re-added, since
			// a View cannot be added while it has a parent.
			if (((ViewPager) arg0).getChildCount() == viewList.size()) {
				((ViewPager) arg0)
						.removeView(viewList.get(arg1 % viewList.size()));
			}
			((ViewPager) arg0).addView(
					viewList.get(arg1 % viewList.size()), 0);
			return viewList.get(arg1 % viewList.size());
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
	public int getCurIndex(){
		return curIndex;
	}
	/**停止轮播*/
	public void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	/**开始自动轮播*/
	public void startTimer(){
		// Stopping first means at most one timer is active. Delay and period are both mScrollTime,
		// and Timer rejects a period that is not positive.
		stopTimer();
		timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}, mScrollTime,mScrollTime);
	}
}
