package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.zkyc.constant.FileManager;
import com.android.zkyc.utils.BitmapTool;
import com.android.zkyc.utils.ComicUtil;
import com.android.zkyc.utils.F;
import com.garvezo.openx.ui.activity.CartoonShowActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.PullToRefreshGridView;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Comic detail, its chapter list and the comic reader, from the reading page's comic tile. */
@RunWith(RobolectricTestRunner.class)
public class ComicReadingTest {

	private GenericActivity detail() throws Exception {
		Activity page = Reading.page();
		Reading.tiles(page).get(1).performClick();
		final GenericActivity detail = Reading.follow(page);
		Reading.waitFor(() -> Reading.text(Reading.root(detail), "纸鹤少年") != null);
		return detail;
	}

	@Test
	public void comicTileShowsDetailAndReaderCachesTheChapterPages() throws Exception {
		GenericActivity detail = detail();
		View root = Reading.root(detail);
		assertNotNull(Reading.text(root, "第1话 起飞"));
		assertNotNull(Reading.text(root, "第3话 落点"));

		Reading.text(root, "开始阅读").performClick();
		Reading.follow(detail, CartoonShowActivity.class);
		// the chapter file is fetched, its three pages counted and each cached in the reader's format
		Reading.waitFor(() -> F.isOverTask && ComicUtil.getInstance().mRunData != null
				&& ComicUtil.getInstance().mRunData.mPagecount == 3
				&& new File(FileManager.CACHEFILE + F.findImgName(2)).exists());
		Bitmap first = BitmapTool.getBitmap(F.findImgName(0), false);
		assertEquals(90, first.getWidth());
		assertEquals(135, first.getHeight());
	}

	@Test
	public void chapterListPagesOnPullAndStopsItsSpinnerOnFailure() throws Exception {
		GenericActivity detail = detail();
		Reading.root(detail).findViewById(ResourcesUtil.getId("ll_book_total_chapter")).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity();
		final GenericActivity chapters = Reading.follow(detail);
		final View root = Reading.root(chapters);
		Reading.waitFor(() -> Reading.text(root, "第2话 风向") != null);

		// a pull from the top reloads the page
		final PullToRefreshGridView grid = Reading.all(root, PullToRefreshGridView.class).get(0);
		pull(grid);
		assertTrue(grid.isRefreshing());
		Reading.waitFor(() -> !grid.isRefreshing());

		// when the page cannot be loaded the progress dialog and the spinner stop too
		next.putExtra("contentId", "999999");
		final GenericActivity broken = org.robolectric.Robolectric.buildActivity(GenericActivity.class, next).setup().get();
		android.widget.GridView pages = (android.widget.GridView) Reading.root(broken).findViewById(ResourcesUtil.getId("gv_chapter_total"));
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Reading.waitFor(() -> !progress.isShowing());
		final PullToRefreshGridView brokenGrid = Reading.all(Reading.root(broken), PullToRefreshGridView.class).get(0);
		pull(brokenGrid);
		Reading.waitFor(() -> !brokenGrid.isRefreshing());
	}

	@Test
	public void thirdPageTabOpensThePageList() throws Exception {
		GenericActivity detail = detail();
		Reading.root(detail).findViewById(ResourcesUtil.getId("layout_book_menu_3")).performClick();
		android.widget.PopupWindow pages = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pages);
		assertTrue(pages.isShowing());
	}

	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 400; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
