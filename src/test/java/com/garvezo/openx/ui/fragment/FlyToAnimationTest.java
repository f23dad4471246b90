package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static com.garvezo.openx.ui.fragment.Details.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.ixmetia.animation.animationdetail.AnimData;
import com.ixmetia.animation.animationdetail.AnimationOperating;
import com.ixmetia.animation.animationdetail.MaskLayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The fly-to overlay (com.ixmetia.animation) with the game screen as its listener, from the place
 * the page's tap records. Nothing in the app starts it; this runs it as the screen's listener would.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyToAnimationTest {

	@Test
	public void gameIconFliesFromPageCellToDetailLogo() throws Exception {
		Details.reset();
		Activity page = Details.page("game", "星际跑酷");
		ImageView cell = null;
		for (ImageView iv : Details.all(root(page), ImageView.class)) {
			if (cell == null && iv.hasOnClickListeners()) {
				cell = iv;
			}
		}
		cell.performClick();
		AnimData data = (AnimData) ((AnimDataInfo) Details.action(shadowOf(page).peekNextStartedActivity()).getData()).getAnimData();
		final GenericActivity detail = Details.follow(page);
		waitFor(() -> "星际跑酷".equals(((TextView) view(root(detail), "tvGameDetailName")).getText().toString()));
		GameDetailsFragment game = (GameDetailsFragment) detail.getSupportFragmentManager().findFragmentByTag("CONTENT");
		ImageView logo = view(root(detail), "ivGameDetailLogo");
		logo.setVisibility(View.INVISIBLE);

		AnimationOperating.operatingImageView(detail, logo, data, game);
		logo.getViewTreeObserver().dispatchOnGlobalLayout();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl overlay = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		assertEquals(1, masks(overlay));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the flight (550 ms) lands on the logo
		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // the mask fades, the overlay goes
		assertEquals(0, masks(overlay));
	}

	private static int masks(ShadowWindowManagerImpl windows) {
		int n = 0;
		for (View window : windows.getViews()) {
			n += window instanceof MaskLayerView ? 1 : 0;
		}
		return n;
	}
}
