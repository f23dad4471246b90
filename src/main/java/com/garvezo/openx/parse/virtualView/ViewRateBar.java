/*
 * Shows a "starrate" element as a small read-only RatingBar in a horizontal layout. The star count
 * and score are read from the element's attributes, and per-item data binding does nothing.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

public class ViewRateBar extends BaseView {

	public static final String VIEW_TAG = "starrate";

	public static final String FIELD_NUMBER = "numbers";

	public static final String FIELD_SCORE = "scroe";

	/**
	 * Number of stars; also sets the bar's max value.
	 */
	int mNumbers = 1;

	float mScore = 0.0f;

	@Override
	public void parseStyleAttribute(Element me, ViewAttributeSet set, Context context) {
		mViewStyle = new ViewStyle(set);
		Element elf = me.getAttribute(FIELD_NUMBER);
		if(elf != null) {
			String value = elf.getText();
			// Integer.parseInt throws if the numbers attribute is not a whole number.
			mNumbers = Integer.parseInt(value);
		}

		elf = me.getAttribute(FIELD_SCORE);
		if(elf != null) {
			String value = elf.getText();
			mScore = Float.parseFloat(value);
		}
	}

	@Override
	public void createView(Context context, BaseGroup parent) {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		RatingBar mRateBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		mRateBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Max is twice the star count, so the bar moves in half-star steps: 5 stars give max 10,
		// i.e. 0.5 star per step.
		mRateBar.setMax(mNumbers * 2);
		mRateBar.setNumStars(mNumbers);
		mRateBar.setRating(mScore);
		// Indicator mode makes the bar display-only, so users cannot change the score.
		mRateBar.setIsIndicator(true);
		mainLayout.addView(mRateBar);
		setContainerView(mainLayout, mainLayout);
	}

	@Override
	public void bindContentData(DataFieldUtil.Item item) {

	}
}
