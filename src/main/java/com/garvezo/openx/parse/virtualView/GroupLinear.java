/*
 * Builds a linear group from parsed attributes and measures its children along one axis. The
 * constructor of LinearGroupStyle reads orientation and display mode, and parseStyleAttribute
 * installs that style; every other method casts mViewStyle to LinearGroupStyle, so parsing must
 * come first. In card mode createView builds a list whose first child is the header; otherwise it
 * builds a LinearLayout, wrapped in a ScrollView or HorizontalScrollView when mScrollable is 1 or
 * 2. The measure passes can change mScrollable, so when measuring runs before createView it
 * decides which wrapper, if any, is added.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garvezo.openx.parse.ViewPaserUtil;
import cn.emagsoftware.ui.adapterview.DataHolder;
import com.garvezo.openx.ui.view.GenericListView;
import com.garvezo.openx.ui.view.NoUpdateAdapter;
import com.garvezo.openx.util.Element;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupLinear extends BaseGroup {

	public static final String ORIENTATION_FIELD = "direction";
	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	public static final String DISPLAY_FIELD = "display";
	public static final String DISPLAY_FIELD_CARD = "card";

	/**
	 * Any "display" value other than exactly "card", including an empty or absent one, leaves
	 * DISPLAY_NONE; "direction" defaults to horizontal (0).
	 */
	public class LinearGroupStyle extends ViewStyle {

		public static final int DISPLAY_NONE = 0;
		public static final int DISPLAY_CARD = 1;

		LinearGroupStyle(ViewAttributeSet atts) {
			super(atts);
			mOrientation = atts.getIntAttribute(ORIENTATION_FIELD,
					ORIENTATION_HORIZONTAL);
			String mDisplayStyleText = atts.getStrAttribute(DISPLAY_FIELD);
			if (!TextUtils.isEmpty(mDisplayStyleText)) {
				if (mDisplayStyleText.equals(DISPLAY_FIELD_CARD)) {
					mDisplayStyle = DISPLAY_CARD;
				}
			}
		}

		/**
		 * These initializers run right after super(atts) and before the rest of the constructor
		 * body, so the values the constructor assigns are the ones kept.
		 */
		int mOrientation = ORIENTATION_HORIZONTAL;
		int mDisplayStyle = DISPLAY_NONE;
	}

	/**
	 * In card mode each child becomes a list row, so it gets AbsListView params and its margins
	 * and gravity are dropped; otherwise the child's margins and layout gravity are copied into
	 * LinearLayout params.
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParameter(BaseView view) {
		ViewGroup.LayoutParams params;
		if (((LinearGroupStyle) mViewStyle).mDisplayStyle == LinearGroupStyle.DISPLAY_CARD) {
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ViewStyle style = view.getViewStyle();
			((LinearLayout.LayoutParams) params).setMargins(style.mMarginLeft,
					style.mMarginTop, style.mMarginRight, style.mMarginBottom);
			((LinearLayout.LayoutParams) params).gravity = style.mLayoutGravity;
		}
		return params;
	}

	/**
	 * Only atts is read; the element and context are ignored.
	 */
	@Override
	public void parseStyleAttribute(Element ele, ViewAttributeSet atts,
			Context context) {
		mViewStyle = new LinearGroupStyle(atts);
	}

	@Override
	public void createView(Context context, BaseGroup group) {

		View mContainer = null;
		View mContent = null;

		if (((LinearGroupStyle) mViewStyle).mDisplayStyle == LinearGroupStyle.DISPLAY_CARD) {
			GenericListView listView = new GenericListView(context);
			listView.setNeedCustomTouchEvent(false);
            listView.setOnScrollListener(null);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			listView.setHorizontalScrollBarEnabled(false);

			List<DataHolder> mHolderList = new ArrayList<DataHolder>();
			// At least one child is needed: with none, remove(0) throws IndexOutOfBoundsException
			// before header is used.
			int i = 0;
			BaseView header = null;
			for (final BaseView bv : mChildren) {
				bv.getLayout(context, this);
				if (i++ == 0) {
					header = bv;
				}
				// Each holder returns the view its child built once in getLayout, and onUpdateView
				// does nothing, so rows are never rebound.
				mHolderList.add(new DataHolder(null) {
					@Override
					public void onUpdateView(Context context, int position,
							View convertView, Object data) {

					}

					@Override
					public View onCreateView(Context context, int position,
							Object data) {
						return bv.getContentView();
					}
				});
			}
			// The first child is shown as the list header instead of a list item
			mHolderList.remove(0);
			listView.addHeaderView(header.getContentView());

			NoUpdateAdapter adapter = new NoUpdateAdapter(context, mHolderList);
			listView.setAdapter(adapter);
            mContainer = listView;
			mContent = mContainer;
		} else {
			LinearLayout mBaseLinear = new LinearLayout(context);
			// Only 1 gives vertical; 0 or any other value gives horizontal.
			mBaseLinear.setOrientation((((LinearGroupStyle) mViewStyle).mOrientation == ORIENTATION_VERTICAL) ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);

			for (BaseView bv : mChildren) {
				View view = bv.getLayout(context, this);
				mBaseLinear.addView(view);
			}
			mContainer = mBaseLinear;
			mContent = mContainer;
			// 1: vertical scrolling, 2: horizontal scrolling
			if (mViewStyle.mScrollable == 1) {
				// Inside a ScrollView the content fills the width but wraps its height, so it can
				// grow taller than the viewport and scroll.
				mBaseLinear.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				ScrollView scrollView = new ScrollView(context);
				scrollView.setVerticalScrollBarEnabled(false);
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.addView(mBaseLinear);
				mContent = scrollView;
			} else if (mViewStyle.mScrollable == 2) {
				// The horizontal case mirrors this: the width wraps so it can exceed the viewport,
				// and the height fills it.
				mBaseLinear.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				HorizontalScrollView scrollView = new HorizontalScrollView(
						context);
				scrollView.addView(mBaseLinear);
				mContent = scrollView;
			}
		}
		// Container and content differ only when a scroll wrapper was added; then the content is
		// the wrapper around the LinearLayout.
		setContainerView(mContainer, mContent);
	}

	/**
	 * Layout 构建流程中的测量环节, 测量 View的具体大小. 该方法会有递归调用.
	 * 
	 * @param parentWidth
	 *            父View的宽度, 该宽度指的是测量宽度(measured Width).
	 * @param parentHeight
	 *            父View的高度, 该高度指的是测量高度(measured Height).
	 */
	@Override
	public void measureRealSize(int parentWidth, int parentHeight) {
		if (((LinearGroupStyle) mViewStyle).mOrientation == ORIENTATION_VERTICAL) {
			measureVertical(parentWidth, parentHeight);
		} else {
			measureHorizontal(parentWidth, parentHeight);
		}
		// This call runs for both orientations, after the axis-specific pass.
		measureWindowChildSize(parentWidth, parentHeight);
	}

	/**
	 * Works in two passes. Children with an exact height are measured first against the padded
	 * content box, and their heights are taken from freeSpace; each remaining child is then
	 * measured with the whole leftover as its height, not a share of it. Absolutely positioned
	 * children are skipped. Example: height 400 with padding 10 and 10 gives c_height 380; exact
	 * children of 100 and 150 leave freeSpace 130, so every flexible child is measured against
	 * 130.
	 */
	private void measureVertical(int parentWidth, int parentHeight) {
		int p_Width = ViewPaserUtil.parseSizeToPix(parentWidth, mViewStyle.mWidth);
		int p_height = ViewPaserUtil.parseSizeToPix(parentHeight, mViewStyle.mHeight);

		int c_width = p_Width - mViewStyle.mPaddingLeft - mViewStyle.mPaddingRight;
		int c_height = p_height - mViewStyle.mPaddingTop - mViewStyle.mPaddingBottom;
		int freeSpace = c_height;
		LinkedList<BaseView> unMeasuredViews = null;
		for (BaseView bv : mChildren) {
			if (!bv.getViewStyle().isPositionAbsolute()) {
				if (bv.mViewStyle.hasExactlyHeight()) {
					bv.measureRealSize(c_width, c_height);
					freeSpace -= bv.getMeasureHeight();
				} else {
					if (unMeasuredViews == null) {
						unMeasuredViews = new LinkedList<BaseView>();
					}
					unMeasuredViews.add(bv);
				}
			}
		}

		if (unMeasuredViews != null && unMeasuredViews.size() > 0) {
			// Flexible children fill whatever space is left, so vertical scrolling is switched
			// off.
			if (mViewStyle.mScrollable == 1) {
				mViewStyle.mScrollable = 0;
			}
			for (BaseView bv : unMeasuredViews) {
				bv.measureRealSize(c_width, freeSpace);
			}
		} else {
			// With only exact children that overflow, e.g. 300 and 150 in a 380 box giving
			// freeSpace -70, vertical scrolling is switched on, but only when no scroll mode was
			// set.
			if (mViewStyle.mScrollable == 0) {
				if (freeSpace < 0) {
					mViewStyle.mScrollable = 1;
				}
			}
		}

		// The group's own size comes from its declared width and height, not from the sum of its
		// children.
		setMeasureSize(ViewPaserUtil.getRealSize(p_Width, mViewStyle.mWidth),
				ViewPaserUtil.getRealSize(p_height, mViewStyle.mHeight));
	}

	/**
	 * Mirrors measureVertical along the width: exact-width children consume freeSpace first,
	 * flexible children each get the full leftover width, and overflow turns on horizontal
	 * scrolling (2).
	 */
	private void measureHorizontal(int parentWidth, int parentHeight) {
		int p_Width = ViewPaserUtil.parseSizeToPix(parentWidth,
				mViewStyle.mWidth);
		int p_height = ViewPaserUtil.parseSizeToPix(parentHeight,
				mViewStyle.mHeight);

		int c_width = p_Width - mViewStyle.mPaddingLeft
				- mViewStyle.mPaddingRight;
		int c_height = p_height - mViewStyle.mPaddingTop
				- mViewStyle.mPaddingBottom;

		int freeSpace = c_width;
		LinkedList<BaseView> unMeasuredViews = null;
		for (BaseView bv : mChildren) {
			if (!bv.getViewStyle().isPositionAbsolute()) {
				if (bv.mViewStyle.hasExactlyWidth()) {
					bv.measureRealSize(c_width, c_height);
					freeSpace -= bv.getMeasuredWidth();
				} else {
					if (unMeasuredViews == null) {
						unMeasuredViews = new LinkedList<BaseView>();
					}
					unMeasuredViews.add(bv);
				}
			}
		}

		if (unMeasuredViews != null && unMeasuredViews.size() > 0) {
			if (mViewStyle.mScrollable == 2) {
				mViewStyle.mScrollable = 0;
			}
			for (BaseView bv : unMeasuredViews) {
				bv.measureRealSize(freeSpace, c_height);
			}
		} else {
			if (mViewStyle.mScrollable == 0) {
				if (freeSpace < 0) {
					mViewStyle.mScrollable = 2;
				}
			}
		}
		setMeasureSize(ViewPaserUtil.getRealSize(p_Width, mViewStyle.mWidth),
				ViewPaserUtil.getRealSize(p_height, mViewStyle.mHeight));
	}
}
