package com.norronex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.garvezo.openx.ui.view.ImageTextView;
import com.norronex.reader.view.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The reader splits a chapter into pages once, however often its pages are laid out again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderControllerTest {

	private int mCompleted;

	@Test
	public void pagesAreCountedOnceAcrossRelayouts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JazzyViewPager pager = new JazzyViewPager(activity);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			text.append("雾从江面爬上石阶，一级一级地漫进老街。\n");
		}
		read(activity, text.toString(), pager);
		assertEquals(1, mCompleted);
		int pages = pager.getAdapter().getCount();
		assertTrue("a 1200-character chapter needs more than two 500-character pages: " + pages, pages >= 3);

		// Laying the pages out again (as the pager and every re-measure do) adds no page and does
		// not complete the chapter a second time.
		for (int round = 0; round < 3; round++) {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) pager.getChildAt(i);
				page.getChildAt(page.getChildCount() - 1).requestLayout();
			}
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		}
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(1, mCompleted);
	}

	private static final String LINK = "<a href=\"http://203.0.113.10/more\" target=\"webpage\">更多</a>";

	/** A chapter whose link lies past what the first page shows: a tap on that page's text opens nothing and throws nothing. */
	@Test
	public void tapOnAPageWhoseLinkIsCutOffOpensNothing() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			text.append("雾从江面爬上石阶，一级一级地漫进老街。\n");
		}
		text.append(LINK);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageTextView page = firstPage(activity, text.toString());
		assertFalse(tap(page, 40, 40));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The same link twice in a chapter: the second one is a link too. */
	@Test
	public void aRepeatedLinkOpensFromItsSecondPlace() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageTextView page = firstPage(activity, "雾\n" + LINK + "\n" + LINK + "\n老街");
		// lines: 雾, 更多, 更多, 老街; the third line's baseline is four text sizes and the top padding down
		assertTrue(tap(page, 40, page.getTextSize() * 3.5f + 10));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://203.0.113.10/more", opened.getDataString());
	}

	/** The chapter laid out by the reader; returns the first page's text view once all pages are known. */
	private ImageTextView firstPage(Activity activity, String chapter) {
		ViewGroup first = read(activity, chapter, new JazzyViewPager(activity));
		return (ImageTextView) first.getChildAt(first.getChildCount() - 1);
	}

	/** Lays the chapter out into the pager as the reader screen does; returns the first page once all pages are known. */
	private ViewGroup read(Activity activity, String chapter, JazzyViewPager pager) {
		FrameLayout root = new FrameLayout(activity);
		ViewFlipper buffer = new ViewFlipper(activity);
		root.addView(buffer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
		new ReaderController(activity).init(activity, "第一章", chapter, buffer, pager, new ILoadingCallback() {
			@Override
			public void onLoadingComplete() {
				mCompleted++;
			}

			@Override
			public void onRefreshChapter(int freshCode) {
			}
		});
		ViewGroup first = (ViewGroup) buffer.getChildAt(0);
		for (int i = 0; i < 200 && mCompleted == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
		assertEquals(1, mCompleted);
		return first;
	}

	/** A finger put down and lifted at (x, y) of the view; true when the press was taken as a link's. */
	private static boolean tap(ImageTextView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (taken) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		return taken;
	}
}
