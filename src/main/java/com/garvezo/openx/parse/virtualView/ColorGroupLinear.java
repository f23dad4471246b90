/*
 * Linear group whose background colour fades in as the body scrolls. Its background starts with
 * the alpha byte cleared, and because the class implements LocationObserveInterface, GroupBody
 * puts it in its overlay and calls onLocationChange with the scroll Y. The alpha then grows from 0
 * to 255 as the scroll goes from 0 to the style's alphaHeight. With a background image configured,
 * the scroll callback changes nothing.
 */
package com.garvezo.openx.parse.virtualView;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;

public class ColorGroupLinear extends GroupLinear implements BaseInterface.LocationObserveInterface{

	public static final String VIEW_TAG = "fix";
	private int mMaxScrollX = 0;
	private int mMaxScrollY = 0;
	/**
	 * Holds the current colour; only its alpha byte is rewritten on each scroll.
	 */
	private int mBackgroundColor = 0xFFFFFFFF;

	private class ColorLinearStyle extends LinearGroupStyle{

		private static final String FIELD_ALPHA_HEIGHT = "alphaHeight";
		private int mAlphaHeight = 0;

		ColorLinearStyle(ViewAttributeSet attrSet){
			super(attrSet);
			// Defaults to 0 when the attribute is absent.
			mAlphaHeight = attrSet.getLengthAttribute(FIELD_ALPHA_HEIGHT, 0);
		}
	}
	@Override
	public void parseStyleAttribute(Element attribute, ViewAttributeSet attributeContainer, Context context) {
		mViewStyle = new ColorLinearStyle(attributeContainer);
		// A missing or zero alphaHeight makes setMaxLocationChange throw, so the style must give a
		// positive value.
		setMaxLocationChange(0, ((ColorLinearStyle) mViewStyle).mAlphaHeight);
	}
	@Override
	public void setMaxLocationChange(int maxMoveX, int maxMoveY) {
		mMaxScrollX = maxMoveX;
		mMaxScrollY = maxMoveY;
		// Only Y is checked; it is also the divisor in onLocationChange, so it must be above 0.
		if(mMaxScrollY <= 0)
			throw new IllegalArgumentException("Illegal max scrollValue: X=" + maxMoveX + "\t" +
					" Y=" + maxMoveY);
	}
	@Override
	public void initBackground() {
		if (mViewStyle != null) { //设置背景
			if (!TextUtils.isEmpty(mViewStyle.mBackgroundImg)) {
				ImageLoaderUtil.getInstance().loadBackground(mViewStyle.mBackgroundImg,
						mBackgroundView, mViewStyle.border_radius);
			} else {
				mBackgroundColor = mViewStyle.mBackgroundColor;
				// Clears the alpha byte, e.g. 0xFF3366CC becomes 0x003366CC, so the bar is
				// invisible until the user scrolls.
				mBackgroundColor &= 0x00FFFFFF;
				mBackgroundView.setBackgroundColor(mBackgroundColor);
			}
		}
	}
	@TargetApi(11)
	@Override
	public void onLocationChange(int updateX, int updateY) {
		if (mViewStyle != null && !TextUtils.isEmpty(mViewStyle.mBackgroundImg))
			return;
		View container = getContainerView();
		// Upward and downward offsets count the same, and anything beyond mMaxScrollY is clamped,
		// so alpha never passes 255.
		int currentValue = updateY < 0 ? -updateY : updateY;
		currentValue = currentValue > mMaxScrollY ? mMaxScrollY : currentValue;
		// 按滚动距离计算背景透明度 (0~255)
		int alphaCurrent = (int)(255f * currentValue / (mMaxScrollY * 1f));
		mBackgroundColor = mBackgroundColor & 0x00FFFFFF;
		mBackgroundColor = (alphaCurrent << 24) | mBackgroundColor;
		// Applied to the container view, whereas initBackground sets the background view.
		container.setBackgroundColor(mBackgroundColor);
	}
}
