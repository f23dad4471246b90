/*
 * Starts a three-stage overlay animation once the end image view has been laid out. On the first
 * global layout it opens the overlay window and starts its first animation, starts the mask
 * animation after 1000 ms and calls animEndShowView after 1700 ms. Later layouts do nothing
 * because count is no longer zero.
 */
package com.ixmetia.animation.animationdetail;

import android.content.Context;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class AnimationOperating {
	public static void operatingImageView(final Context context,
			final ImageView endImageView, final AnimData data,
			final AnimationProcessListener animationEndListener) {
		endImageView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					int count = 0;

					@Override
					public void onGlobalLayout() {
						if (count == 0) {
							// The end view's size and location are read inside the posted task, so
							// they are taken after the current layout pass has finished.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									data.setEndInfo(endImageView);
									MyWindowManager
											.createIVWindow(
													context.getApplicationContext(),
													data, animationEndListener);
									MyWindowManager.starAnim(data,
											animationEndListener);
								}
							}, 0);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									MyWindowManager
											.starMaskAnim(data, animationEndListener);
								}
							}, 1000);

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									animationEndListener.animEndShowView();
								}
							}, 1700);

							count++;
						}
					}
				});
	}
}
