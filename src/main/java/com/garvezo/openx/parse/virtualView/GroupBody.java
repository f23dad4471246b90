/*
 * Root body group. It lays ordinary children in a ScrollUpLinearLayout and places children
 * implementing LocationObserveInterface in a separate vertical layout stacked above it in a
 * FrameLayout. Those overlay children receive the scroll Y each time the layout scrolls.
 * measureRealSize measures the children and stores how far the content overflows in
 * mMaxScrollHeight, which createView hands to the scroll layout, so measuring must come before
 * createView. Clones start with an empty observer list that their own createView fills.
 */
package com.garvezo.openx.parse.virtualView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.parse.customview.ScrollUpLinearLayout;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class GroupBody extends BaseGroup {

	/**
	 * Filled during createView with the overlay children; the scroll listener walks it on every
	 * scroll.
	 */
	ArrayList<BaseInterface.LocationObserveInterface> mLocationObservers =
			new ArrayList<BaseInterface.LocationObserveInterface>();
	/**
	 * Stays 0 unless measureVertical finds the non-overlay children taller than the body.
	 */
	int mMaxScrollHeight = 0;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		GroupBody cloneObj = (GroupBody)super.clone();
		// Without a fresh list the clone would share the original's observers and notify them on
		// its own scrolls.
		cloneObj.mLocationObservers = new ArrayList<BaseInterface.LocationObserveInterface>();
		return cloneObj;
	}

	@Override
	public ViewGroup.MarginLayoutParams generateLayoutParameter(BaseView child) {
		// Width and height start as MATCH_PARENT; setMeasureSize later overwrites them with
		// measured values, while the margins come from the child's style.
		LinearLayout.LayoutParams viewSize = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewStyle style = child.getViewStyle();
		viewSize.setMargins(style.mMarginLeft, style.mMarginTop, style.mMarginRight, style.mMarginBottom);
		return viewSize;
	}

	@Override
	public void parseStyleAttribute(Element attribute, ViewAttributeSet attributeContainer, Context context) {
		mViewStyle = new ViewStyle(attributeContainer);
	}
	public static final String EXPAND_STYLE_VIEW_TAG = "background_alpha";

	public void snapToTop(){
		if(mContainerView != null){
			((ScrollUpLinearLayout)mContainerView).scrollToPosition(0);
		}
	}

	@Override
	public void createView(Context context, BaseGroup group) {
		// The status bar colour is only set with an Activity context and a colour other than -1.
		if(context instanceof Activity) {
			if (mViewStyle.mSystemBarBackground != -1) {
				Utils.setStatusBarBackground((Activity)context, mViewStyle.mSystemBarBackground);
			}
		}
		final ScrollUpLinearLayout scrollLayout = new ScrollUpLinearLayout(context);
		ScrollUpLinearLayout.OnScrollListener listener = new ScrollUpLinearLayout.OnScrollListener() {
			@Override
			public void onScroll(int scrollValue) {
				for(BaseInterface.LocationObserveInterface observe : mLocationObservers){
					// Only a vertical offset is reported; X is always 0. The listener gets the
					// step moved, observers the position scrolled to.
					observe.onLocationChange(0, scrollLayout.getScrollY());
				}
			}
		};

		Iterator<BaseView> iterator = mChildren.iterator();
		// Overlay for observer children, stacked above the scroll area when any exist.
		LinearLayout changeLayout = new LinearLayout(context);
		changeLayout.setOrientation(LinearLayout.VERTICAL);
		changeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		while(iterator.hasNext()){
			BaseView view = iterator.next();
			// Each child builds its own view with this group as parent, which also sets its
			// mParent.
			View childView = view.getLayout(context, this);
			if(view instanceof BaseInterface.LocationObserveInterface) {
				changeLayout.addView(childView);
				mLocationObservers.add((BaseInterface.LocationObserveInterface) view);
			}else{
				scrollLayout.addView(childView);
			}
		}
		scrollLayout.setTopScrollMaxHeight(mMaxScrollHeight);
		scrollLayout.setOnScrollListener(listener);

		View baseView = scrollLayout;
		// With no observers the scroll layout is used alone; otherwise the overlay is added after
		// it so it draws on top.
		if(mLocationObservers.size() > 0) {
			FrameLayout fraLayout = new FrameLayout(context);
			fraLayout.addView(scrollLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			fraLayout.addView(changeLayout);
			baseView = fraLayout;
		}
		// The scroll layout stays the container for padding, actions and snapToTop, while the
		// frame, if any, is what getLayout returns.
		setContainerView(scrollLayout, baseView);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item data) {
	}

	@Override
	public void measureRealSize(int width, int height) {
		measureVertical(width, height);
		// Window children are measured after the vertical pass.
		measureWindowChildSize(width, height);
	}

	private void measureVertical(int viewWidth, int viewHeigth) {
		int width = ViewPaserUtil.parseSizeToPix(viewWidth,
				mViewStyle.mWidth);
		int heigth = ViewPaserUtil.parseSizeToPix(viewHeigth,
				mViewStyle.mHeight);
		// E.g. width 720 with 16 padding on both sides leaves 688 for children.
		int componentWidth = width - mViewStyle.mPaddingLeft
				- mViewStyle.mPaddingRight;
		int componentHeight = heigth - mViewStyle.mPaddingTop
				- mViewStyle.mPaddingBottom;

		LinkedList<BaseView> unmeasureList = null;
		Iterator<BaseView> iterator = null;

		int remain = componentHeight;

		iterator = mChildren.iterator();
		while (iterator.hasNext()) {
			BaseView child = iterator.next();
			// First pass measures children with an exact height; overlay children sit above the
			// scroll area, so they take no space from remain.
			if (child.mViewStyle.hasExactlyHeight()) {
				child.measureRealSize(componentWidth, componentHeight);
				if(!(child instanceof BaseInterface.LocationObserveInterface)) {
					remain -= child.getMeasureHeight();
				}
			} else {
				if (null == unmeasureList)
					unmeasureList = new LinkedList<BaseView>();
				unmeasureList.add(child);
			}
		}

		if (null != unmeasureList && unmeasureList.size() > 0) {
			iterator = unmeasureList.iterator();
			while (iterator.hasNext()) {
				BaseView child = iterator.next();
				// Each child without an exact height gets the whole remainder, not a share: with
				// 1000 available and exact children of 200 and 300, each one is measured against
				// 500.
				child.measureRealSize(componentWidth, remain);
			}
		}
		setMeasureSize(
				ViewPaserUtil.getRealSize(width, mViewStyle.mWidth),
				ViewPaserUtil.getRealSize(heigth, mViewStyle.mHeight));
		//get max scroll height
		if(mChildren != null) {
			// E.g. non-overlay children totalling 1800 in a body 1280 high give a max scroll of
			// 520; content that fits leaves the earlier value.
			int childHeight = 0;
			for(BaseView child : mChildren){
				if(!(child instanceof BaseInterface.LocationObserveInterface))
					childHeight += child.getMeasureHeight();
			}
			if(childHeight > heigth)
				mMaxScrollHeight = childHeight - heigth;
		}
	}
}
