/*
 * A FrameLayout that shows an image filling the whole view and draws a red round badge with a
 * number over its top-right quarter. initView adds a full-size ImageView and then the inner
 * NumberView. onMeasure and onLayout then override the badge's size and position to half the width
 * and half the height, pinned top-right. The image can come from a resource, a bitmap or a URL
 * loaded through ImageLoaderUtil. The badge redraws on setNumber and is drawn only for positive
 * numbers.
 */
package com.garvezo.openx.parse.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvezo.openx.util.ImageLoaderUtil;

public class StarFloatImageView extends FrameLayout {

    /**
     * Last value passed to setImageUrl, stored even when it is empty or null.
     */
    private String mImageSrc;
    ImageView mImageView;
    NumberView mNumberView;

    public StarFloatImageView(Context context) {
        super(context);
        initView(context);
    }

    public StarFloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StarFloatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both children share one MATCH_PARENT params object; the badge's real bounds come from
        // onMeasure and onLayout below.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(flp);
        addView(mImageView);

        mNumberView = new NumberView(context);
        mNumberView.setLayoutParams(flp);
        // Added after the image, so it is drawn on top of it.
        addView(mNumberView);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setNumber(int number) {
        mNumberView.setNumber(number);
    }

    public void setImageUrl(String url) {
        mImageSrc = url;
        // A null or empty URL loads the default image instead.
        if (!TextUtils.isEmpty(url))
            ImageLoaderUtil.getInstance().loadImage(url, mImageView);
        else
            ImageLoaderUtil.getInstance().loadDefault(mImageView);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    /**
     * Draws a filled red circle centred in its bounds, then the number in white, centred on the
     * circle.
     */
    private class NumberView extends View {

        private int mNumber = 0;
        private Paint mBackgroundPaint;
        private TextPaint mNumberPaint;

        public NumberView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(Color.RED);
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setStyle(Paint.Style.FILL);

            mNumberPaint = new TextPaint();
            mNumberPaint.setColor(Color.WHITE);
        }

        private void setNumber(int num) {
            mNumber = num;
            // postInvalidate can be called off the UI thread; it schedules onDraw with the new
            // number.
            postInvalidate();
        }

        /**
         * Sizes the text from the badge bounds: diameter is half the smaller side, using integer
         * division, and the text size is 80% of that. For a 40x30 badge, diameter is 15 and the
         * text size is 12.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int h = getMeasuredHeight();
            int w = getMeasuredWidth();
            float diameter;
            if (w > h)
                diameter = h / 2;
            else
                diameter = w / 2;

            float textSize = diameter * 0.8f;

            Paint.FontMetrics fontMetrics = mNumberPaint.getFontMetrics();
            fontMetrics.top = diameter * 0.1f;
            mNumberPaint.setTextSize(textSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Zero or a negative number draws nothing, which hides the badge.
            if (mNumber > 0) {
                int w = getWidth();
                int h = getHeight();
                int cx = w / 2;
                int cy = h / 2;

                int radius;

                // On API levels above Lollipop, a rounded rectangle whose corner radius equals
                // half its side draws as a circle. Otherwise drawCircle is used, because the float
                // drawRoundRect overload needs API 21. Both shapes use 80% of half the smaller
                // side. A 40x30 badge gives radius 15, then 12.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    if (w > h)
                        radius = cy;
                    else radius = cx;
                    radius = (int) (radius * 0.8f);
                    canvas.drawRoundRect(cx - radius, cy - radius, cx + radius, cy + radius,
                            radius, radius, mBackgroundPaint);
                } else {
                    if (w > h)
                        radius = cy;
                    else radius = cx;
                    radius = (int) (radius * 0.8f);
                    canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
                }

                // A layout as wide as the view with centre alignment centres the text
                // horizontally. The translate moves its top to cy minus half its height, which
                // centres it vertically.
                StaticLayout staticLayout = new StaticLayout(mNumber + "", mNumberPaint,
                        w, Layout.Alignment.ALIGN_CENTER, 0, 0, false);
                canvas.translate(0, cy - staticLayout.getHeight() / 2);
                staticLayout.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures both children at full size. The badge is then re-measured at exactly half
        // of each spec size, whatever the spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        mNumberView.measure(MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h / 2, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a 200x100 view places the badge at left 100, top 0, right 200, bottom 50.
        int w = right - left;
        int h = bottom - top;
        // The badge spans from the horizontal midpoint to the right edge and from the top edge to
        // the vertical midpoint of this view, in its own coordinates.
        mNumberView.layout(w/2, 0, w, h/2);
    }
}
