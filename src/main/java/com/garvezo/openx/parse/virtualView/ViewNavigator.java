/*
 * Builds a "nav" element as a horizontal row of tab titles inside a horizontal scroll view. Titles
 * come from the "name" field of each item in the datasource list, and every tab except the default
 * one gets the action given by its "link" field. The inner SlidingTabStrip colors the selected
 * title and draws a bar under it; createView marks the default tab once all tabs have been added.
 */
package com.garvezo.openx.parse.virtualView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvezo.openx.parse.ActionEvent;
import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.util.List;

@SuppressLint("NewApi")
public class ViewNavigator extends BaseView {

	public static final String VIEW_TAG = "nav";

	static final String FIELD_DATA_SOURCE = "datasource";
	
	/**
	 * Tab shown as selected; it gets no click action of its own.
	 */
	int mDefaultTabIndex = 0;
	public List<DataFieldUtil.Item> mList = null;
	/**
	 * Kept so createView can build each tab's ActionEvent with the same data resource.
	 */
	private DataResource mDataResource;
	
	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet set,
			Context context) {
		mViewStyle = new ViewStyle(set);
		mDataResource = set.getDataResource();
		Element elf = me.getAttribute(FIELD_DATA_SOURCE);
		if(elf != null) {
			String value = elf.getText();
			// If the named list is missing, mList stays null and createView adds no tabs.
			DataFieldUtil.DataList list = set.getDataResource().getList(value);
			if(list != null) {
				mList = list.getDataList();
			}
		}
		elf = me.getAttribute("defaultIndex");
		if(elf != null) {
			mDefaultTabIndex = Integer.parseInt(elf.getText());
		}
	}

	@Override
	public void bindContentData(DataFieldUtil.Item item) {

	}

	@Override
	public void createView(Context context, BaseGroup parent) {
		HorizontalScrollView horiScrollView = new HorizontalScrollView(context);
		horiScrollView.setHorizontalScrollBarEnabled(false);
		horiScrollView.setFillViewport(true);
		SlidingTabStrip mainLayout = new SlidingTabStrip(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		if(mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				TextView tabTitleView = createDefaultTabView(context);
				tabTitleView.setText(mList.get(i).getValue("name"));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); 
				// Weight 1 on each tab splits the strip's width evenly when the titles fit.
				lp.weight = 1; 
				tabTitleView.setLayoutParams(lp);
				// The tag is the link with its first five characters removed, so each link is
				// expected to be at least five characters long.
				tabTitleView.setTag(mList.get(i).getValue("link").substring(5));
				if(i != mDefaultTabIndex) {
					new ActionEvent(context, mList.get(i).getValue("link"), mDataResource, mLayoutParser).attachActionEvent(tabTitleView);
				}
				mainLayout.addView(tabTitleView);
			}
			// Called after all tabs are added, because it recolors existing children; offset 0.0f
			// means no partial move between tabs.
			mainLayout.onViewPagerPageChanged(mDefaultTabIndex,0.0f);
		}
		horiScrollView.addView(mainLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContainerView(horiScrollView, horiScrollView);
	}

	/**
	 * Makes a bold, centered, single-line title that uses the theme's selectable background on
	 * Honeycomb and later, and shows all caps on Ice Cream Sandwich and later.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setSingleLine(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			textView.setBackgroundResource(outValue.resourceId);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(true);
		}
		return textView;
	}

	/**
	 * Horizontal LinearLayout that remembers the selected index and paints a colored bar under
	 * that child.
	 */
	private static class SlidingTabStrip extends LinearLayout {

		private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 2;

		private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
		private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
		private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xff2492d6;

		private final int mSelectedIndicatorThickness;
		private final Paint mSelectedIndicatorPaint;

		private int mSelectedPosition;
		private float mSelectionOffset;

		public SlidingTabStrip(Context context) {
			this(context, null);
		}

		public SlidingTabStrip(Context context, AttributeSet attrs) {
			super(context, attrs);
			// LinearLayout skips onDraw by default; without this the indicator would never be
			// drawn.
			setWillNotDraw(false);

			float density = getResources().getDisplayMetrics().density;

			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.colorForeground,outValue, true);
			int themeForegroundColor = outValue.data;

			// Indicator height in pixels: 2 dp at density 3.0 gives 6 px.
			mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
			mSelectedIndicatorPaint = new Paint();
		}
		
		/**
		 * Gives the selected title the indicator color and every other title gray, then stores the
		 * index that onDraw reads.
		 */
		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			for (int i = 0; i < getChildCount(); i++) {
				if(i == mSelectedPosition) {
					((TextView)getChildAt(i)).setTextColor(0xff2492d6);
				} else {
					((TextView)getChildAt(i)).setTextColor(0xff919294);
				}
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			final int height = getHeight();
			final int childCount = getChildCount();

			if (childCount > 0) {
				// The bar spans the selected child's left to right edge along the bottom of the
				// strip; mSelectedPosition needs to be the index of an existing child.
				View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = DEFAULT_SELECTED_INDICATOR_COLOR;

				mSelectedIndicatorPaint.setColor(color);

				canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height,
						mSelectedIndicatorPaint);
			}
		}

		/**
		 * Set the alpha value of the {@code color} to be the given {@code alpha} value.
		 */
		private static int setColorAlpha(int color, byte alpha) {
			return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
	}
}
