package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.ui.view.ExitDialog;
import com.garvezo.openx.ui.view.LeftRightSlidingLayout;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's side menu and exit dialog, and the title bar, back and swipe of the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private static Activity home() throws Exception {
		final Activity main = AppStart.main();
		AppStart.waitFor(() -> AppStart.findText(Pages.root(main), "乐享") != null);
		return main;
	}

	private static String opened(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), intent.getComponent().getClassName());
		return ((Action) intent.getSerializableExtra(GenericActivity.EXTRA_ACTION)).getType();
	}

	@Test
	public void sideMenuOpensFromThePageAndItsEntriesOpenTheirScreens() throws Exception {
		Activity main = home();
		((EventCallback) main).startActivity(null, ActionEvent.LOCAL_TYPE_SLIDELEFT, new DataFieldUtil.Item());
		assertTrue(((LeftRightSlidingLayout) main.findViewById(ResourcesUtil.getId("slider"))).isOpenLeft());

		main.findViewById(ResourcesUtil.getId("sideslide_download_container")).performClick();
		assertEquals("DownloadManager", opened(main));
		main.findViewById(ResourcesUtil.getId("sideslide_set_container")).performClick();
		assertEquals("setting", opened(main));
	}

	@Test
	public void backOffersTheRecommendedGameWhichOpensOnTap() throws Exception {
		final Activity main = home();
		// the recommendation arrives after the start: until then back offers the plain dialog
		AppStart.waitFor(() -> {
			main.onBackPressed();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown instanceof ExitDialog) return true;
			shown.dismiss();
			return false;
		});
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(ResourcesUtil.getId("icon_recommend")).performClick();
		assertEquals("GameDetail", opened(main));

		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("btn_quit")).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void titleBarOpensSearchAndDownloadsBackAndSwipeClose() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Action action = new Action();
		action.setType("about");
		FragmentFactory.startFragment(from, action, "", true, true, true);
		GenericActivity screen = Robolectric.buildActivity(GenericActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();

		screen.findViewById(ResourcesUtil.getId("search_without_left")).performClick();
		assertEquals("search", opened(screen));
		screen.findViewById(ResourcesUtil.getId("download_without_left")).performClick();
		assertEquals("DownloadManager", opened(screen));
		assertEquals(ResourcesUtil.getAnim("fade_in_left"), shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
		screen.findViewById(ResourcesUtil.getId("back_without_left")).performClick();
		assertTrue(screen.isFinishing());

		// a rightward swipe from the left edge closes a screen, one from the middle does not
		GenericActivity other = Robolectric.buildActivity(GenericActivity.class,
				new Intent().putExtra(GenericActivity.EXTRA_ACTION, action)).setup().get();
		swipe(other, 300);
		assertFalse(other.isFinishing());
		swipe(other, 40);
		assertTrue(other.isFinishing());
	}

	private static void swipe(Activity activity, float fromX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int step = 1; step <= 5; step++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, fromX + step * 50, 305, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, fromX + 250, 305, 0));
	}
}
