package com.garvezo.openx.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sliding panel of the game detail screen: the served com.sothree.slidinguppanel layout
 * (PanelState, PanelSlideListener and the umano* attributes come with it).
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
