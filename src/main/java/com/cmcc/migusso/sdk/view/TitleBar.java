/*
 * A title bar in a RelativeLayout with a 20dp back icon on the left, a centred 18sp title, a
 * right-hand text action hidden until used, and a 1dp grey divider along the bottom. Both
 * constructors build the children in initViews. The XML constructor first reads the title text
 * from a styleable attribute found by name, so the title must be set before initViews runs. The
 * public setters only change these child views, and setting the right text or its color also makes
 * it visible.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;
import com.cmcc.util.ViewUtil;

public class TitleBar extends RelativeLayout {

	private Context context;

	private ImageView backIcon;
	private TextView titleView;
	private TextView rightTextView;
	/**
	 * Scratch variable reused for each child; every child gets its own new params object, so none
	 * are shared.
	 */
	private RelativeLayout.LayoutParams lp;

	private String title = "";

	private TextView divider;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceUtil
				.getStyleableArray(context, "TitleBar"));
		title = a.getString(ResourceUtil.getStyleable(context,
				"TitleBar_sso_title_text"));
		a.recycle();

		this.context = context;

		initViews();
	}

	/**
	 * A bar built in code starts with the empty title; use setTitle afterwards.
	 */
	public TitleBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		backIcon = new ImageView(context);
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The explicit 20dp replaces the WRAP_CONTENT passed above, and the image is
		// center-cropped into that square.
		lp.width = ViewUtil.dpToPx(context, 20.0F);
		lp.height = ViewUtil.dpToPx(context, 20.0F);
		lp.leftMargin = ViewUtil.dpToPx(context, 17.0F);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backIcon.setLayoutParams(lp);
		backIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backIcon.setImageDrawable(ViewUtil.loadAssetDrawable(context,
				"icon_back"));

		this.addView(backIcon);

		titleView = new TextView(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(lp);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xff222222);
		this.addView(titleView);

		rightTextView = new TextView(context);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.rightMargin = ViewUtil.dpToPx(context, 17.0F);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rightTextView.setLayoutParams(lp);
		rightTextView.setTextSize(15);
		rightTextView.setTextColor(0xff3a3a3a);
		// GONE takes no space, so nothing shows on the right until setRightText or
		// setRightTextColor is called.
		rightTextView.setVisibility(View.GONE);
		this.addView(rightTextView);
		
		this.divider = new TextView(context);
		// 1px-high rule at the bottom edge; a TextView is used only for its background color.
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1.0F));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(0xffAAAAAA);
		divider.setVisibility(View.VISIBLE);
		this.addView(divider);
	}

	/**
	 * Clicks reach only the back icon, not the rest of the bar.
	 */
	public final void setBackClickListener(OnClickListener listener) {
		backIcon.setOnClickListener(listener);
	}

	public final void setTitle(String title) {
		this.titleView.setText(title);
		this.titleView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes no argument; it only restores the default 18sp title size.
	 */
	public final void setTitleSize() {
		this.titleView.setTextSize(18);
	}

	public final void setRightText(String right) {
		this.rightTextView.setText(right);
		this.rightTextView.setVisibility(View.VISIBLE);
	}

	public final void setRightTextColor(int color) {
		this.rightTextView.setTextColor(color);
		this.rightTextView.setVisibility(View.VISIBLE);
	}

	public final void setRightClickListener(OnClickListener listener) {
		this.rightTextView.setOnClickListener(listener);
	}
	
	public final void showDivider() {
		this.divider.setVisibility(View.VISIBLE);
	}

	public final void setUnderlineVisiable(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden divider takes no space; showDivider has the same
		// effect as passing true.
		this.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
