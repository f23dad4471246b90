/*
 * Extends the linear group so that children marked absolute are laid over the linear content at a
 * corner. createView puts the other children in an inner LinearLayout and adds the absolute ones
 * on top of it in a FrameLayout. generateLayoutParameter gives absolute children corner gravity
 * and offsets. measureRealSize reuses the linear pass, which skips absolute children, and then
 * measures them. Because createView is overridden, card mode and the scroll wrappers are not used
 * here.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garvezo.openx.parse.ViewPaserUtil;

public class GroupPosition extends GroupLinear {

	public final static String VIEW_TAG = "position";

	@Override
	public ViewGroup.MarginLayoutParams generateLayoutParameter(BaseView view) {
		ViewGroup.MarginLayoutParams params;
		ViewStyle style = view.getViewStyle();

		if (style.isPositionAbsolute()) {
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (style.mLayoutGravity != -1) {
			}

			// Index 0 is the horizontal offset and index 1 the vertical one, each added to the
			// child's own margin on the anchored sides. Example: corner 2 with offsets {20, 30},
			// marginRight 5 and marginBottom 0 gives rightMargin 25, bottomMargin 30 and gravity
			// RIGHT|BOTTOM. A corner value outside 0 to 3 leaves zero margins and default gravity.
			int[] mMargin = style.getPositionMargin();

			// Corners: 0 left-top, 1 left-bottom, 2 right-bottom, 3 right-top
			switch (style.getPositionCorner()) {
			case 0:
				((FrameLayout.LayoutParams) params).leftMargin = mMargin[0]
						+ style.mMarginLeft;
				((FrameLayout.LayoutParams) params).topMargin = mMargin[1]
						+ style.mMarginTop;
				((FrameLayout.LayoutParams) params).gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 1:
				((FrameLayout.LayoutParams) params).leftMargin = mMargin[0]
						+ style.mMarginLeft;
				((FrameLayout.LayoutParams) params).bottomMargin = mMargin[1]
						+ style.mMarginBottom;
				((FrameLayout.LayoutParams) params).gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 2:
				((FrameLayout.LayoutParams) params).rightMargin = mMargin[0]
						+ style.mMarginRight;
				((FrameLayout.LayoutParams) params).bottomMargin = mMargin[1]
						+ style.mMarginBottom;
				((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case 3:
				((FrameLayout.LayoutParams) params).rightMargin = mMargin[0]
						+ style.mMarginRight;
				((FrameLayout.LayoutParams) params).topMargin = mMargin[1]
						+ style.mMarginTop;
				((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			}
		} else {
			// Unlike the parent class, linear children here keep their margins but get no layout
			// gravity.
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (style.mLayoutGravity != -1) {
			}

			((LinearLayout.LayoutParams) params).setMargins(style.mMarginLeft,
					style.mMarginTop, style.mMarginRight, style.mMarginBottom);
		}
		return params;
	}

	@Override
	public void createView(Context context, BaseGroup group) {
		FrameLayout mBaseLayout = new FrameLayout(context);
		LinearLayout mBaseLinearLayout = new LinearLayout(
				context);
		mBaseLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBaseLinearLayout
				.setOrientation((((LinearGroupStyle) mViewStyle).mOrientation == ORIENTATION_VERTICAL) ? LinearLayout.VERTICAL
						: LinearLayout.HORIZONTAL);
		mBaseLayout.addView(mBaseLinearLayout);
		// Linear children go in first and absolute ones are added to the FrameLayout afterwards,
		// so the absolute children are drawn above the linear content.
		for (BaseView bv : mChildren) {
			if (!bv.getViewStyle().isPositionAbsolute()) {
				View view = bv.getLayout(context, this);
				mBaseLinearLayout.addView(view);
			}
		}

		for (BaseView bv : mChildren) {
			if (bv.getViewStyle().isPositionAbsolute()) {
				View view = bv.getLayout(context, this);
				mBaseLayout.addView(view);
			}
		}
		setContainerView(mBaseLayout, mBaseLayout);
	}
	
	@Override
	public void measureRealSize(int parentWidth, int parentHeight) {
		// The parent pass sizes the linear children and this group; absolute children are then
		// measured against the full padded content box rather than the leftover free space.
		super.measureRealSize(parentWidth, parentHeight);
		int p_Width = ViewPaserUtil.parseSizeToPix(parentWidth,
				mViewStyle.mWidth);
		int p_height = ViewPaserUtil.parseSizeToPix(parentHeight,
				mViewStyle.mHeight);

		int c_width = p_Width - mViewStyle.mPaddingLeft
				- mViewStyle.mPaddingRight;
		int c_height = p_height - mViewStyle.mPaddingTop
				- mViewStyle.mPaddingBottom;
                
        for (BaseView bv : mChildren) {
            if (bv.getViewStyle().isPositionAbsolute()) {
                bv.measureRealSize(c_width, c_height);
            }
        }
	}
}
