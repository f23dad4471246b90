/*
 * A code-built button whose rounded background is filled with the given color, and which switches
 * to a grey outline with dimmed text when pressed or disabled. The background and the text color
 * both come from state lists built from the three static state arrays in the same order, so the
 * two agree on which state is active.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.Button;

import com.cmcc.util.LogUtil;
import com.cmcc.util.ViewUtil;

public class StrokeCircleButton extends Button {

	private int cornerRadius = 0;
	private int fillColor = Color.BLUE;
	private int strokeColor = 0xFFCFCFCF;
	private int normalTextColor = Color.WHITE;
	private int dimTextColor = 0xFFCFCFCF;

	public static int[] stateDefault = {};
	/**
	 * The negated attribute in stateDisabled matches when the button is not enabled; the empty
	 * stateDefault matches every state.
	 */
	public static int[] statePressed = { android.R.attr.state_pressed,
			android.R.attr.state_enabled };
	public static int[] stateDisabled = { -android.R.attr.state_enabled };

	public StrokeCircleButton(Context context, int color) {
		super(context);

		try {
			this.fillColor = color;
		} catch (Resources.NotFoundException e1) {
			LogUtil.error(e1.getLocalizedMessage(), e1);
		} catch (Exception e) {
			LogUtil.error(e.getLocalizedMessage(), e);
		}

		this.strokeColor = 0xffA4A4A4;
		this.cornerRadius = ViewUtil.dpToPx(context, 5.0F);

		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
		// Eight radii, an x and y pair per corner, all 5dp, so every corner is equally round.
		float[] outerR = new float[] { cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius };

		StateListDrawable drawable = new StateListDrawable();

		RoundRectShape rr_normal = new RoundRectShape(outerR, null, null);

		ShapeDrawable fillDrawable = new ShapeDrawable(rr_normal);
		fillDrawable.getPaint().setColor(fillColor);
		fillDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

		RoundRectShape rr_stroke = new RoundRectShape(outerR, null, null);
		ShapeDrawable strokeDrawable = new ShapeDrawable(rr_stroke);
		Paint p = strokeDrawable.getPaint();
		p.setColor(strokeColor);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);

		// Pressed and disabled show the outline, otherwise the filled shape
		drawable.addState(statePressed, strokeDrawable);
		drawable.addState(stateDisabled, strokeDrawable);
		// The first matching entry wins and the empty set matches everything, so the default must
		// be added last.
		drawable.addState(stateDefault, fillDrawable);

		this.setBackgroundDrawable(drawable);

		// Same state order as the background: dim grey for pressed and disabled, white otherwise.
		ColorStateList textColor = new ColorStateList(new int[][] {
				statePressed, stateDisabled, stateDefault }, new int[] {
				dimTextColor, dimTextColor, normalTextColor });
		this.setTextColor(textColor);
	}
}
