package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;

import com.garvezo.openx.ui.view.XListView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's paged list (ds_hot, 6 a page in 3 columns) asking the server for more. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

	@Test
	public void loadMoreAppendsTheNextPagesUntilAShortOne() throws Exception {
		View root = Pages.root(Pages.open("home"));
		final XListView list = Pages.all(root, XListView.class).get(0);
		final ListAdapter adapter = list.getAdapter();
		final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertEquals(2, adapter.getCount() - extra);
		View footer = root.findViewById(ResourcesUtil.getId("xlistview_footer_content"));

		footer.performClick();
		Pages.waitFor(() -> adapter.getCount() - extra == 4);
		// page 2 of lists/hot.xml starts with its 7th item
		DataFieldUtil.Item firstOfPage2 = (DataFieldUtil.Item) adapter.getItem(list.getHeaderViewsCount() + 2);
		assertEquals("王牌赛车手", firstOfPage2.getValue("name"));

		footer.performClick();
		Pages.waitFor(() -> adapter.getCount() - extra == 5);
		// 2 items, fewer than a page: no more pulls
		assertEquals(View.GONE, footer.getVisibility());
	}
}
