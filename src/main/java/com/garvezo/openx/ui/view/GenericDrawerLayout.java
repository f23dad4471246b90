package com.garvezo.openx.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer: the support library's DrawerLayout.
 */
public class GenericDrawerLayout extends DrawerLayout {

	public GenericDrawerLayout(Context context) {
		super(context);
	}

	public GenericDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GenericDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
