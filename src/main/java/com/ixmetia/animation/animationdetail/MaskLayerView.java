/*
 * A layout inflated from window_mask that holds the two image views drawn in the overlay window.
 * One view is moved by starTranslateAnim. The other stays hidden until starAnim shows it and runs
 * a 1200 ms translate animation. setIVWindow must run before either animation, because it gives
 * both views their size and position from the AnimData and passes the translate view to the
 * listener to fill.
 */
package com.ixmetia.animation.animationdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MaskLayerView extends LinearLayout {
	private ImageView ivTranslate;
	private ImageView ivScale;
	private Context context;

	public MaskLayerView(Context context) {
		this(context, null);
	}

	public MaskLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				ResourcesUtil.getLayout("window_mask"), this);

		ivScale = (ImageView) view.findViewById(ResourcesUtil
				.getId("iv_find_friend"));
		ivTranslate = (ImageView) view.findViewById(ResourcesUtil
				.getId("ivWindow"));
		// Only the translate view shows at first; the scale view appears when starAnim makes it
		// visible.
		ivScale.setVisibility(View.INVISIBLE);
	}

	public void setIVWindow(AnimData data,
			AnimationProcessListener animEndListener) {

		// Both views take the source size padded by 12 dp, converted with dip2px; at density 2, a
		// source 100 px wide becomes 124 px.
		int srcLenX = data.getSrcSize()[0] + dip2px(12);
		int srcLenY = data.getSrcSize()[1] + dip2px(12);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(srcLenX,
				srcLenY);
		int[] desSize = data.getDesSize();
		// This centres the overlay horizontally on the end view. For an end view 60 wide at x =
		// 200: x = 124 - 60 = 64, so leftMargin = 200 - 32 = 168. y uses the padded source
		// height in the same way.
		int x = srcLenX - desSize[0];
		int y = srcLenY - desSize[1];
		lp.leftMargin = data.getEnd_location()[0] - x / 2;
		lp.topMargin = data.getEnd_location()[1] - y / 2;
		ivScale.setLayoutParams(lp);
		// Both views share one params object, so they occupy exactly the same rectangle.
		ivTranslate.setLayoutParams(lp);
		Log.d("", "---------->setIVWindow:" + data.getStart_location()[0]
				+ ":" + data.getStart_location()[1]);
		Log.d("", "---------->setIVWindow:" + data.getEnd_location()[0] + ":"
				+ data.getEnd_location()[1]);

		ivTranslate.setScaleType(ImageView.ScaleType.FIT_XY);
		animEndListener.showTranslateView(data, ivTranslate);
	}

	public int dip2px(int dpValue) {
		// Uses density, so the user's font scale does not affect the result. Adding 0.5 rounds
		// to the nearest pixel.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setScaleViewInvisable() {
		ivScale.setVisibility(View.INVISIBLE);
	}

	public void setTranslateViewInvisable() {
		ivTranslate.setVisibility(View.INVISIBLE);
	}

	public void starAnim(AnimData data,
			final AnimationProcessListener animListener) {
		if (ivScale != null) {
			ivScale.setVisibility(View.VISIBLE);
			Anim.setTranslateAnim(getContext(), animListener, ivScale, data,
					1200L);
		}
	}

	public void starTranslateAnim(AnimData data,
			AnimationProcessListener animEndListener) {
		if (ivTranslate != null) {
			Log.d("", "---------->starTranslateAnim");
		}
		Anim.setAnim(getContext(), animEndListener, ivTranslate, data, 550L);
	}
}
