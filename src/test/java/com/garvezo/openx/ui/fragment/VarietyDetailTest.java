package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.idle;
import static com.garvezo.openx.ui.fragment.Details.item;
import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.view;
import static com.garvezo.openx.ui.fragment.Details.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.ui.activity.GenericActivity;
import com.plugin.dmr.database.DAOHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The variety show screen: its latest episodes play, the full list picks episodes to keep. */
@RunWith(RobolectricTestRunner.class)
public class VarietyDetailTest {

	@Before
	public void setUp() throws Exception {
		Details.reset();
	}

	private static View loaded(GenericActivity detail) throws Exception {
		final View root = root(detail);
		waitFor(() -> Details.text(root, "周末去哪儿") != null);
		return root;
	}

	private static void tapRow(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	@Test
	public void pageTapOpensTheShowAndAnEpisodeOfTheLatestOnesPlays() throws Exception {
		android.app.Activity page = Details.page("video", "周末去哪儿");
		Details.text(root(page), "周末去哪儿").performClick();
		View root = loaded(Details.follow(page));
		ListView latest = view(root, "variety_project_view");
		assertEquals(3, latest.getAdapter().getCount());
		tapRow(latest, 1);
		waitFor(() -> "45:00".equals(((TextView) view(root, "txt_time_right")).getText().toString()));
		assertEquals("第2期", ((TextView) view(root, "tv_titie_name")).getText().toString());
	}

	@Test
	public void theFullListPicksEpisodesToKeepAndTheShowIsCollectedAsAVariety() throws Exception {
		GenericActivity detail = Details.open("varietyDetail", item("contentid", "310101"));
		Details.signIn(detail, "13800000001");
		final View root = loaded(detail);
		view(root, "iv_download").performClick();
		idle();
		assertEquals(View.VISIBLE, view(root, "layout_more_subjects").getVisibility());
		ListView all = view(root, "variety_more_view");
		assertEquals(4, all.getAdapter().getCount());
		tapRow(all, 0);
		waitFor(() -> view(root, "tv_download").isEnabled());
		// the picked episode's address arrives from the server before it can be queued
		waitFor(() -> {
			view(root, "tv_download").performClick();
			return "视频已添加下载".equals(ShadowToast.getTextOfLatestToast());
		});
		waitFor(() -> DAOHelper.Default(detail).queryDownloadTaskByDownloadId("310101001") != null);

		view(root, "iv_collect").performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0 && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Details.collected(detail, "31").contains("310101"));
	}

	/** The show recommends videos and a game: the game gets a page of its own, not the summary. */
	@Test
	public void aRecommendedGameGetsARecommendationPageOfItsOwn() throws Exception {
		View root = loaded(Details.open("varietyDetail", item("contentid", "310101")));
		ViewPager pager = view(root, "viewpager_detail_recommend");
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, pager.getChildCount());
		assertNotSame(view(root, "layout_video_summary"), pager.getChildAt(1));
	}
}
