package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the member screen's packages: shows all its rows at full height inside the screen's scroll view.
 */
public class MemberGridView extends GridView {

	public MemberGridView(Context context) {
		super(context);
	}

	public MemberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
