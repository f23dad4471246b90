package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.PullToRefreshListViewLL;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ResourcesUtil;
import com.norronex.reader.view.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Book detail, its chapter catalogue and the reader screen, from the reading page's book tile. */
@RunWith(RobolectricTestRunner.class)
public class BookReadingTest {

	private GenericActivity detail() throws Exception {
		Activity page = Reading.page();
		Reading.tiles(page).get(0).performClick();
		final GenericActivity detail = Reading.follow(page);
		Reading.waitFor(() -> Reading.text(Reading.root(detail), "山城旧事") != null);
		return detail;
	}

	@Test
	public void bookTileShowsDetailAndReadsFirstChapter() throws Exception {
		GenericActivity detail = detail();
		View root = Reading.root(detail);
		assertNotNull(Reading.text(root, "共3章"));
		assertNotNull(Reading.text(root, "第一章 雾"));
		assertNotNull(Reading.text(root, "第三章 账"));

		Reading.text(root, "开始阅读").performClick();
		GenericActivity reader = Reading.follow(detail);
		Action action = (Action) reader.getIntent().getSerializableExtra("EXTRA_ACTION");
		assertEquals("read_content", action.getType());
		assertTrue(action.getArg4().startsWith("<p>清晨六点"));
		// the reader screen lays the chapter out page by page (ReaderControllerTest follows the split)
		assertEquals(1, Reading.all(Reading.root(reader), JazzyViewPager.class).size());
	}

	@Test
	public void startReadingWithTheMobileDataPromptOnAndNoNetworkAsks() throws Exception {
		GenericActivity detail = detail();
		DataStore.setInternalData(detail, DataStore.SWITCH_TYPE_DOWNLOAD_TIP, "1");
		try {
			shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			Reading.text(Reading.root(detail), "开始阅读").performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertNotNull(Reading.text(dialog.getWindow().getDecorView(), ResourcesUtil.getRString("network_type_download_tip")));
		} finally {
			DataStore.removeInternalData(detail, DataStore.SWITCH_TYPE_DOWNLOAD_TIP);
		}
	}

	@Test
	public void chaptersTurnAroundAndTheBookIsSharedAndCollected() throws Exception {
		Details.reset();
		final GenericActivity detail = detail();
		Details.signIn(detail, "13800000001");
		View root = Reading.root(detail);
		ListView chapters = Details.view(root, "listview_book_menu");
		Details.view(root, "tv_reverse_order_container").performClick();
		Reading.waitFor(() -> chapters.getChildCount() > 0 && Reading.text(chapters.getChildAt(0), "第三章 账") != null);

		String link = Details.share(root);
		assertTrue(link, link.contains("contentId=500101") && link.endsWith("contentType=50"));

		Details.view(root, "collection_image").performClick();
		Reading.waitFor(() -> Details.collected(detail, "50").contains("500101"));
	}

	@Test
	public void catalogueListsChaptersAndKeepsChargedOnesBehindTheOrder() throws Exception {
		GenericActivity detail = detail();
		Reading.root(detail).findViewById(ResourcesUtil.getId("chapters_layout")).performClick();
		final GenericActivity catalogue = Reading.follow(detail);
		final View root = Reading.root(catalogue);
		Reading.waitFor(() -> Reading.text(root, "第三章 账") != null);
		ListView list = Reading.all(root, PullToRefreshListViewLL.class).get(0).getRefreshableView();
		assertEquals(3, list.getAdapter().getCount());

		// a free chapter opens the reader
		list.performItemClick(list.getChildAt(1), 1, 1);
		GenericActivity reader = Reading.follow(catalogue);
		assertTrue(((Action) reader.getIntent().getSerializableExtra("EXTRA_ACTION")).getArg4().startsWith("<p>姑娘说"));

		// the charged one asks for the order instead (billing answers unpaid, so nothing opens)
		list.performItemClick(list.getChildAt(2), 2, 2);
		Reading.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && Reading.text(dialog.getWindow().getDecorView(), "第三章") != null;
		});
	}
}
