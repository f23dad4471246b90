package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.item;
import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static com.garvezo.openx.ui.fragment.Details.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garvezo.openx.ui.activity.GenericActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The animation screen: its episodes play on the MediaPlayer; a paid one asks for its order. */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailTest {

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	private static View loaded(GenericActivity detail) throws Exception {
		final View root = root(detail);
		waitFor(() -> "星星小镇".equals(((TextView) view(root, "genericTvTitle")).getText().toString()));
		Details.surfaceReady(root);
		return root;
	}

	@Test
	public void pageTapOpensTheShowItsFirstEpisodePlaysAndTheDayOfferShows() throws Exception {
		android.app.Activity page = Details.page("video", "星星小镇");
		Details.text(root(page), "星星小镇").performClick();
		final View root = loaded(Details.follow(page));
		assertEquals(5, ((GridView) view(root, "session_grid")).getAdapter().getCount());
		// the show recommends a video and a game: a page for each, both in the pager
		ViewPager pager = view(root, "viewpager_detail_recommend");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, pager.getChildCount());
		view(root, "btn_play").performClick();
		waitFor(() -> "45:00".equals(((TextView) view(root, "txt_time_right")).getText().toString()));
		// the show has a day offer (drowChange 1): MiguDayDialog opens with its page
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPaidEpisodeOpensItsOrder() throws Exception {
		GenericActivity detail = Details.open("Comic_Detail", item("contentid", "400101"));
		Details.signIn(detail, "13800000001");
		View root = loaded(detail);
		GridView grid = view(root, "session_grid");
		view(grid.getAdapter().getView(2, null, grid), "item").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "第3集") != null);
	}
}
