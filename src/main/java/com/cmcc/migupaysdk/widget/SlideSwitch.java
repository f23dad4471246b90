package com.cmcc.migupaysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.util.ResourceUtil;

/**
 * The on/off switch of password-free payment. Its state is set by the screen (which handles the
 * touches): false draws it on (knob right, theme colour), true draws it off (knob left, grey).
 */
public class SlideSwitch extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean state;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchState(boolean state) {
		this.state = state;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		paint.setColor(state ? Color.LTGRAY
				: getResources().getColor(ResourceUtil.getColorId(getContext(), "main_theme_color")));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		float r = h / 2 - 2;
		canvas.drawCircle(state ? h / 2 : w - h / 2, h / 2, r, paint);
	}
}
