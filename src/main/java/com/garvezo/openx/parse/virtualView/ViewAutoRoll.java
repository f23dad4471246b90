/*
 * Shows a one-line ticker that cycles through a fixed array of strings, sliding the current line
 * up and the next one in from below. createView builds an AutoScrollLayout and hands it the
 * strings, and setData creates two TextViews and the two 200 ms animations. Once the layout is
 * attached to a window, a main-looper Handler fires every 4000 ms and starts the exit animation on
 * the top line. When that animation ends, the other TextView is shown with the next string and the
 * entry animation, and the two references are swapped so the next tick animates the line now
 * showing. Detaching removes pending messages, which stops the cycle.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewAutoRoll extends BaseView{


	public final static String VIEW_TAG = "autoRoller";
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet attr,
			Context context) {
		// Only the common style is parsed; no data source is read, so the ticker always shows the
		// fixed list.
		mViewStyle = new ViewStyle(attr);
		
	}
	
	String[] list = {"111111","222222","333333","444444","555555","666666"};
	
	@Override
	public void createView(Context context, BaseGroup diyViewParent) {
	
		AutoScrollLayout alayout = new AutoScrollLayout(context);
		alayout.setData(Arrays.asList(list));
		
		setContainerView(alayout, alayout);
	}
	
	@Override
	public void bindContentData(DataFieldUtil.Item data) {
		
	}
	
	
	private class AutoScrollLayout extends LinearLayout{
		
		private Animation mFirstAnim;
		private Animation mSecAnim;
		private TextView mTop;
		private TextView mBelow;
		private TextView mMiddle;
		
		/**
		 * Each message starts the exit animation and posts the next one, so the cycle repeats
		 * every 4 seconds while messages are not removed.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				mTop.startAnimation(mFirstAnim);
				mHandler.sendEmptyMessageDelayed(0, 4000);
			};
			
		};
		private List<String> mDataList = new ArrayList<String>();
		/**
		 * Position of the next string to show; it is read after each exit animation, then
		 * incremented, and wraps to 0 once it reaches the list size.
		 */
		private int mIndex = 0;
		

		public AutoScrollLayout(Context context) {
			super(context);
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Scheduling starts only on attach and is undone by removeMessages on detach, so no
			// ticks arrive for a view that has left the window.
			mHandler.sendEmptyMessageDelayed(0, 4000);
			
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			mHandler.removeMessages(0);
		}
	
		
		private void setData(List<String> data){
			mDataList.clear();
			// The old data is cleared before the check, so a null or empty list throws with the
			// previous strings already gone.
			if( data == null || data.size() == 0){
				throw new IllegalStateException("AutoScroll data was empty!");
			}
			mDataList.addAll(data);
			
			mTop = new TextView(getContext());
			mTop.setSingleLine(true);
			mTop.setEllipsize(TextUtils.TruncateAt.END);
			mTop.setText(data.get(mIndex));
			mTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			mBelow = new TextView(getContext());
			mBelow.setSingleLine(true);
			mBelow.setEllipsize(TextUtils.TruncateAt.END);
			mBelow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			mTop.setTextColor(Color.parseColor("#a1aaa8"));
			mBelow.setTextColor(Color.parseColor("#a1aaa8"));
			
			// The exit animation moves the top line up by its own full height; fillAfter keeps it
			// there until the views are removed.
			mFirstAnim =  new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
			mFirstAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// All children are removed before the incoming line is added, so the layout
					// holds one TextView at a time.
					AutoScrollLayout.this.removeAllViews();
					// With 6 strings, showing index 5 leaves mIndex at 6, and the next animation
					// end resets it to 0.
					if( mIndex >= mDataList.size()){
						mIndex = 0;
					}
					int i = mIndex;
					mBelow.setText(mDataList.get(i));
					mBelow.startAnimation(mSecAnim);
					mBelow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Toast.makeText(getContext(),"djkajsjadkakj", Toast.LENGTH_LONG).show();
						}
					});
					AutoScrollLayout.this.addView(mBelow);	
					mIndex++;
					// mMiddle serves only as a temporary for the swap, so the next tick animates
					// the visible line and the hidden one is reused.
					mMiddle = mTop;
					mTop = mBelow;
					mBelow = mMiddle;					
				}
			});
			mFirstAnim.setDuration(200);
			mFirstAnim.setFillAfter(true);
			
			// The entry animation slides the line from one full height below into place.
			mSecAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			mSecAnim.setDuration(200);
			mSecAnim.setFillAfter(true);
			
			addView(mTop);
		}
	
	}

}
