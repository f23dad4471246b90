/*
 * A single-line EditText without the default background that draws its own 1dp bottom underline,
 * in the given color while focused and light gray otherwise. It is built only in code. The 6dp
 * bottom padding keeps the text above the line, and the line is drawn before super.onDraw so the
 * text paints on top.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.EditText;

import com.cmcc.util.LogUtil;
import com.cmcc.util.ViewUtil;

/**
 * SDK专用EditText，去除默认输入编辑框长下划线
 *
 */

public class CustomEditText extends EditText {
    private int underlineColor;
    private Context context;

    public CustomEditText(final Context context, final int underlineColor) {
        super(context);
        this.context = context;
        this.setBackgroundDrawable(null);
        this.setSingleLine(true);
        this.setPadding(0, 0, 0, ViewUtil.dpToPx(this.context, 6f));
        this.setGravity(Gravity.BOTTOM);
        this.setTextColor(0xFF000000);
        try {
            this.underlineColor = underlineColor;
        } catch (Resources.NotFoundException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ViewUtil.dpToPx(context, 1F));
        if (this.isFocusable() && this.isFocused()) {
            paint.setColor(underlineColor);
        } else {
            paint.setColor(0xFFE5E5E5);
        }
        // Adding the scroll offsets keeps the line at the visible bottom edge while the text
        // scrolls horizontally.
        canvas.drawLine(this.getScrollX(),
                this.getHeight() + this.getScrollY() - ViewUtil.dpToPx(context, 1F),
                this.getWidth() + this.getScrollX(),
                this.getHeight() + this.getScrollY() - ViewUtil.dpToPx(context, 1F),
                paint);
        super.onDraw(canvas);
    }
}
