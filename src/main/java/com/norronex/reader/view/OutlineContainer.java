package com.norronex.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * 包住一页的容器，在页面四周画一圈细边框；页面是它的第一个子视图。
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mOutlinePaint = new Paint();

	public OutlineContainer(Context context) {
		super(context);
		mOutlinePaint.setColor(Color.rgb(235, 225, 214));
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mOutlinePaint);
	}
}
