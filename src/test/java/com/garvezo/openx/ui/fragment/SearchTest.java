package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Lists.find;
import static com.garvezo.openx.ui.fragment.Lists.root;
import static com.garvezo.openx.ui.fragment.Lists.view;
import static com.garvezo.openx.ui.fragment.Lists.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvezo.openx.manager.SearchHistoryRecordsManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Search from a title bar: suggestions, remembered keywords, results by tab, paging, opening a result. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1200dp")
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		Lists.reset();
		SearchHistoryRecordsManager.clearSearchRecordTable();
	}

	@After
	public void tearDown() {
		SearchMainFragment.pageSize = 10;
	}

	/** The search screen, opened by a title bar's search button (here the download manager's). */
	static GenericActivity openSearch() throws Exception {
		GenericActivity from = Lists.open(GenericActivity.class, "DownloadManager", null);
		View bar = root(from);
		// the bar stands twice (with and without the side menu); the one in use has the listener
		View search = view(bar, "search").hasOnClickListeners() ? view(bar, "search") : view(bar, "search_without_left");
		search.performClick();
		return Lists.follow(from, GenericActivity.class);
	}

	static void search(View root, String keyword) {
		((TextView) view(root, "search_edittext")).setText(keyword);
		view(root, "search_search_btn").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The view of the result tab at this index (the pager's own page). */
	static View tab(GenericActivity search, int index) {
		ViewPager pager = view(root(search), "pager");
		Fragment page = search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
		return page == null ? null : page.getView();
	}

	@Test
	public void suggestsRemembersListsByTabAndOpensAResult() throws Exception {
		final GenericActivity search = openSearch();
		final View root = root(search);
		((TextView) view(root, "search_edittext")).setText("星");
		final ListView words = view(root, "search_list_keyword");
		waitFor(() -> words.getVisibility() == View.VISIBLE && words.getAdapter().getCount() == 3);
		waitFor(() -> find(words, "星海日记") != null && find(words, "星星小镇") != null && find(words, "星际跑酷") != null);

		search(root, "星");
		waitFor(() -> tab(search, 0) != null && find(tab(search, 0), "星海日记") != null);
		View all = tab(search, 0);
		assertNotNull(find(all, ResourcesUtil.getRString("header_video")));
		assertNotNull(find(all, "星际跑酷"));
		assertNotNull(find(all, "[动画]"));
		assertEquals("星", SearchHistoryRecordsManager.getSearchRecords().get(0).getSearchRecord());

		// "more games" turns to the games tab, which loads its own list
		find(all, "更多游戏").performClick();
		ViewPager pager = view(root, "pager");
		waitFor(() -> tab(search, 2) != null && find(tab(search, 2), "星际跑酷") != null);
		assertEquals(2, pager.getCurrentItem());
		RadioGroup tabs = view(root, "tab_rg_menu");
		assertTrue(((RadioButton) tabs.getChildAt(2)).isChecked());

		// a result row opens its detail screen
		View row = find(all, "星海日记");
		while (row.getId() != ResourcesUtil.getId("video_layout")) {
			row = (View) row.getParent();
		}
		row.performClick();
		Action opened = Lists.startedAction(search);
		assertEquals("Video_Detail", opened.getType());
		assertEquals("300103", ((DataFieldUtil.Item) opened.getData()).getValue("contentid"));

		// an empty box lists the remembered keywords, which the footer clears
		((TextView) view(root, "search_edittext")).setText("");
		waitFor(() -> words.getVisibility() == View.VISIBLE && words.getFooterViewsCount() == 1 && find(words, "星") != null);
		find(words, "清除搜索记录").performClick();
		assertTrue(SearchHistoryRecordsManager.getSearchRecords().isEmpty());
	}

	@Test
	public void aTabFetchesTheNextPageAtItsEndUntilAPageComesBackEmpty() throws Exception {
		SearchMainFragment.pageSize = 1;
		final GenericActivity search = openSearch();
		View root = root(search);
		search(root, "星河互娱");
		waitFor(() -> tab(search, 0) != null && find(tab(search, 0), "更多游戏") != null);
		((RadioButton) ((RadioGroup) view(root, "tab_rg_menu")).getChildAt(2)).setChecked(true);
		waitFor(() -> tab(search, 2) != null && find(tab(search, 2), "正在加载...") != null);
		final ListView list = view(tab(search, 2), "list");
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

		scrollEnd(list);
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		scrollEnd(list);
		waitFor(() -> find(list, "已到达最后一页!") != null);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// the last page is known: no more requests at the end
		scrollEnd(list);
		Lists.idle();
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	/** The list stopping with its last row shown, as a fling to the end does. */
	private static void scrollEnd(ListView list) throws Exception {
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
