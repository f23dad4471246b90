/*
 * Callbacks through which the overlay animation reports progress and hands views to its host.
 */
package com.ixmetia.animation.animationdetail;

import android.widget.ImageView;

public interface AnimationProcessListener {
	public void animEndShowView();

	public void showImageView();

	public void showTranslateView(final AnimData data,ImageView imageView);
}
