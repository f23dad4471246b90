/*
 * Shows a short message as a toast with a custom half-transparent dark rounded box. The box and
 * its white text are built once in the constructor, and each show call wraps that same view in a
 * new short Toast placed at the top of the screen.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Toast;

import com.cmcc.util.ViewUtil;

public final class ToastView {

	private Context context;
	private android.view.View innerView;
	private android.widget.TextView textview;

	public ToastView(Context context, String message) {
		this.context = context;
		this.innerView = initInnerView(message);
	}

	private android.view.View initInnerView(String message) {
		android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(
				this.context);
		int dpToPx = ViewUtil.dpToPx(this.context, 2.0F);
		float[] outerR = { dpToPx, dpToPx, dpToPx, dpToPx, dpToPx, dpToPx,
				dpToPx, dpToPx };
		RoundRectShape rr_normal = new RoundRectShape(outerR, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(rr_normal);
		// Alpha 0x7F makes the near-black box about half transparent.
		shapeDrawable.getPaint().setColor(0x7F060606);
		linearLayout.setBackgroundDrawable(shapeDrawable);

		// -2 is WRAP_CONTENT, so the box sizes itself to the text row.
		linearLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				-2, -2));
		linearLayout
				.setOrientation(android.widget.LinearLayout.VERTICAL);

		this.textview = new android.widget.TextView(this.context);
		android.widget.LinearLayout.LayoutParams textViewLayoutParamsParams = new android.widget.LinearLayout.LayoutParams(
				-2, ViewUtil.dpToPx(this.context, 25.0F));
		textViewLayoutParamsParams.setMargins(ViewUtil.dpToPx(this.context, 30.0F),0, ViewUtil.dpToPx(this.context, 30.0F),0);
		
		this.textview.setLayoutParams(textViewLayoutParamsParams);
		this.textview.setGravity(android.view.Gravity.CENTER);
		this.textview.setTextColor(0xFFFFFFFF);
		this.textview.setTextSize(12.0F);
		this.textview.setText(message);
		linearLayout.addView(this.textview);

		return linearLayout;
	}

	/**
	 * yOffset is measured down from the top edge because gravity is TOP.
	 */
	public final void show(int yOffset) {
		Toast toast = new Toast(this.context);
		toast.setGravity(android.view.Gravity.TOP,
				0, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(this.innerView);
		toast.show();
	}
}
