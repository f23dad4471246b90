package com.garvezo.openx.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvezo.openx.util.ResourcesUtil;

/**
 * ImageView drawn inside a circle, or inside a rounded rectangle when the attribute borderRadius
 * (styleable CircleImageView) gives a corner radius.
 */
public class CircleImageView extends ImageView {

	private float mBorderRadius = 0;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int[] styleable = ResourcesUtil.getStyleableArray(context, "CircleImageView");
		if (attrs != null && styleable != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, styleable, defStyle, 0);
			mBorderRadius = a.getDimension(ResourcesUtil.getStyleable(context, "CircleImageView_borderRadius"), 0);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mClipPath.reset();
		if (mBorderRadius > 0) {
			mRect.set(0, 0, w, h);
			mClipPath.addRoundRect(mRect, mBorderRadius, mBorderRadius, Path.Direction.CW);
		} else {
			mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
