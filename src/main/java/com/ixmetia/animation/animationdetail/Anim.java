package com.ixmetia.animation.animationdetail;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The overlay's two animations (MaskLayerView). Both image views stand over the end view, as
 * setIVWindow placed them.
 */
public class Anim {

	/**
	 * Flies the image from the start view's place and size to its place over the end view; then
	 * the screen shows its own image and the flying one is hidden.
	 */
	public static void setAnim(final Context context, final AnimationProcessListener listener,
			ImageView view, AnimData data, long duration) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(ratio(data.getSrcSize()[0], lp.width), 1f,
				ratio(data.getSrcSize()[1], lp.height), 1f));
		set.addAnimation(new TranslateAnimation(data.getStart_location()[0] - lp.leftMargin, 0,
				data.getStart_location()[1] - lp.topMargin, 0));
		set.setDuration(duration);
		set.setAnimationListener(new End() {
			@Override
			public void onAnimationEnd(Animation animation) {
				listener.showImageView();
				MyWindowManager.translateViewInvisable(context);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	}

	/** The mask over the end view grows and fades out; then the overlay is removed. */
	public static void setTranslateAnim(final Context context, AnimationProcessListener listener,
			final ImageView view, AnimData data, long duration) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(duration);
		set.setAnimationListener(new End() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
				MyWindowManager.removeMaskWindow(context);
			}
		});
		view.startAnimation(set);
	}

	private static float ratio(int size, int to) {
		return size <= 0 || to <= 0 ? 1f : (float) size / to;
	}

	private abstract static class End implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
