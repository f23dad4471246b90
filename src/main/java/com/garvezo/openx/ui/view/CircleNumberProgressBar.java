package com.garvezo.openx.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garvezo.openx.util.ResourcesUtil;

/**
 * Round progress bar: a ring whose arc shows the progress, with either a text (a percentage, a
 * speed) or an image (a pause/play icon) in its middle. Colours, ring width, text size and max come
 * from the styleable CircleNumberProgressBar.
 */
public class CircleNumberProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mRoundColor = 0xFFDDDDDD;
	private int mRoundProgressColor = 0xFF2492D6;
	private float mRoundWidth;
	private int mTextColor = 0xFF2492D6;
	private float mTextSize;
	private int mMax = 100;
	private boolean mTextIsDisplayable = true;

	private int mProgress = 0;
	private String mContent = null;
	private Bitmap mImage = null;

	public CircleNumberProgressBar(Context context) {
		this(context, null);
	}

	public CircleNumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleNumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mRoundWidth = 2 * density;
		mTextSize = 10 * density;
		int[] styleable = ResourcesUtil.getStyleableArray(context, "CircleNumberProgressBar");
		if (attrs != null && styleable != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, styleable, defStyle, 0);
			mRoundColor = a.getColor(index(context, "roundColor"), mRoundColor);
			mRoundProgressColor = a.getColor(index(context, "roundProgressColor"), mRoundProgressColor);
			mRoundWidth = a.getDimension(index(context, "roundWidth"), mRoundWidth);
			mTextColor = a.getColor(index(context, "textColor"), mTextColor);
			mTextSize = a.getDimension(index(context, "textSize"), mTextSize);
			mMax = a.getInteger(index(context, "max"), mMax);
			mTextIsDisplayable = a.getBoolean(index(context, "textIsDisplayable"), mTextIsDisplayable);
			a.recycle();
		}
	}

	private static int index(Context context, String attr) {
		return ResourcesUtil.getStyleable(context, "CircleNumberProgressBar_" + attr);
	}

	public synchronized void setProgressAndContent(int progress, String content) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		mContent = content;
		mImage = null;
		postInvalidate();
	}

	public synchronized void setProgressAndImage(int progress, Bitmap image) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		mImage = image;
		mContent = null;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return mProgress;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mRoundProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		if (mImage != null) {
			canvas.drawBitmap(mImage, cx - mImage.getWidth() / 2f, cy - mImage.getHeight() / 2f, null);
		} else if (mTextIsDisplayable && mContent != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mContent, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
