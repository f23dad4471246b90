package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.parse.customview.ScrollUpLinearLayout;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.view.GenericViewPager;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** The home page's blocks: fading header, banner, notice roll, channel strip, rating, divider, bound data; the article video. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Test
	public void headerFadesInWithTheScrolledDistance() throws Exception {
		View root = Pages.root(Pages.open("home"));
		View header = (View) Pages.findText(root, "乐享").getParent();
		ScrollUpLinearLayout body = Pages.all(root, ScrollUpLinearLayout.class).get(0);
		assertEquals(0, ((ColorDrawable) header.getBackground()).getAlpha());

		drag(body, 60);
		int first = ((ColorDrawable) header.getBackground()).getAlpha();
		drag(body, 60);
		int second = ((ColorDrawable) header.getBackground()).getAlpha();
		// alphaHeight 200: the alpha follows the position reached, not the last step
		int full = ViewPaserUtil.parseSizeToPix(200);
		assertEquals((int) (255f * Math.min(body.getScrollY(), full) / full), second);
		assertTrue(first > 0 && second > first);
	}

	@Test
	public void bannerRollsByItselfAndItsPictureOpensItsPage() throws Exception {
		ActivityController<CustomUIActivity> controller = Pages.open("home");
		View root = Pages.root(controller);
		GenericViewPager banner = null;
		for (GenericViewPager pager : Pages.all(root, GenericViewPager.class)) {
			// the first one: the 推荐 tab's page holds another
			if (banner == null && pager.getClass().getSimpleName().equals("AutoScrollBanner")) banner = pager;
		}
		final GenericViewPager pager = banner;
		ViewGroup bottom = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
		ViewGroup dots = (ViewGroup) bottom.getChildAt(0);
		assertEquals(3, dots.getChildCount());

		// interval="4": the next picture comes after 4 s, its dot and caption with it
		Pages.waitFor(() -> pager.getCurrentItem() == 1);
		assertTrue(dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());
		assertEquals("热播剧集 每晚八点更新", ((TextView) bottom.getChildAt(1)).getText().toString());

		AppStart.tap(pager.getChildAt(0));
		assertEquals("page:game", started(controller).getValue("action"));
	}

	@Test
	public void noticesRollAndEachOpensItsOwnArticle() throws Exception {
		ActivityController<CustomUIActivity> controller = Pages.open("home");
		View root = Pages.root(controller);
		assertNotNull(Pages.findText(root, "星际跑酷新赛季今日开启"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView second = Pages.findText(root, "暑期片单公布");
		assertEquals(View.VISIBLE, ((View) second.getParent()).getVisibility());

		AppStart.tap(second);
		DataFieldUtil.Item item = started(controller);
		assertEquals("news", item.getValue("page"));
		assertEquals("9002", item.getValue("newsid"));
	}

	@Test
	public void blocksShowTheirData() throws Exception {
		View root = Pages.root(Pages.open("home"));
		// nav: the channel strip, its first channel marked
		assertEquals(0xff2492d6, Pages.findText(root, "游戏").getCurrentTextColor());
		assertEquals(0xff919294, Pages.findText(root, "阅读").getCurrentTextColor());
		// dataid="featured.name" from the page's data item; a column (direction:1) under it
		TextView name = AppStart.findText(root, "星际跑酷");
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) name.getParent()).getOrientation());
		// divider: a plain line of its own height
		int lines = 0;
		for (View v : Pages.all(root, View.class)) {
			if (v.getClass() == View.class && v.getLayoutParams().height == ViewPaserUtil.parseSizeToPix(2)) lines++;
		}
		assertTrue(lines > 0);
		RatingBar rate = Pages.all(root, RatingBar.class).get(0);
		assertEquals(5, rate.getNumStars());
		assertTrue(rate.getRating() >= 4.5f);
	}

	@Test
	public void starRateShowsItsHalfStar() throws Exception {
		RatingBar rate = Pages.all(Pages.root(Pages.open("home")), RatingBar.class).get(0);
		// numbers="5" scroe="4.5": four stars and a half, not rounded up to five
		assertEquals(4.5f, rate.getRating(), 0.01f);
	}

	@Test
	public void articleVideoPausesWithItsPage() throws Exception {
		ActivityController<CustomUIActivity> controller = Pages.open("news");
		VideoView video = Pages.all(Pages.root(controller), VideoView.class).get(0);
		((View) video.getParent().getParent()).findViewById(ResourcesUtil.getId("btn_play")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// the host's pause reaches the pictext block's player (state 1)
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
	}

	/** The page item the tap handed to the host, as the new page host gets it. */
	static DataFieldUtil.Item started(ActivityController<?> controller) {
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CustomUIActivity.class.getName(), intent.getComponent().getClassName());
		return (DataFieldUtil.Item) intent.getBundleExtra(CustomUIActivity.class.getSimpleName())
				.getSerializable(CustomUIActivity.class.getSimpleName());
	}

	/** A finger drawn dy pixels up over the body (its own gesture handling, as after it takes the drag over). */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int step = 1; step <= 4; step++) {
			view.onTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 100, 400 - step * dy / 4f, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400 - dy, 0));
	}
}
