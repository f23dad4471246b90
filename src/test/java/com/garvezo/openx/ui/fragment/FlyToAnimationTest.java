package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.ixmetia.animation.animationdetail.AnimData;
import com.ixmetia.animation.animationdetail.MaskLayerView;
import com.ixmetia.animation.animationdetail.MyWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The fly-to overlay (com.ixmetia.animation) each detail screen starts, from the page cell tapped to its icon. */
@RunWith(RobolectricTestRunner.class)
public class FlyToAnimationTest {

	@Test
	public void iconsFlyFromPageCellsToTheDetailScreens() throws Exception {
		Details.reset();
		// an earlier test's overlay, whose removal went with that test's looper, would stop a new one
		ReflectionHelpers.setStaticField(MyWindowManager.class, "maskWindow", null);
		Activity games = Details.page("game", "星际跑酷");
		fliesTo(games, Reading.tiles(games).get(0), "ivGameDetailLogo");
		Activity reading = Reading.page();
		fliesTo(reading, Reading.tiles(reading).get(0), "iv_book_ic");
		fliesTo(reading, Reading.tiles(reading).get(1), "cartoon_album");
	}

	/** Taps the cell; the opened screen's overlay window appears, lands on its icon, the icon shows and the overlay goes. */
	private static void fliesTo(Activity page, View cell, String icon) throws Exception {
		cell.performClick();
		Reading.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		AnimData data = (AnimData) ((AnimDataInfo) Details.action(shadowOf(page).peekNextStartedActivity()).getData()).getAnimData();
		GenericActivity detail = Reading.follow(page);
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		Reading.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames: the detail lays out
			return masks(windows) == 1;
		});
		ImageView end = view(root(detail), icon);
		assertSame(end, data.getEndView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // the flight (550 ms) lands, the mask fades
		assertEquals(View.VISIBLE, end.getVisibility());
		assertEquals(0, masks(windows));
	}

	private static int masks(ShadowWindowManagerImpl windows) {
		int n = 0;
		for (View window : windows.getViews()) {
			n += window instanceof MaskLayerView ? 1 : 0;
		}
		return n;
	}
}
