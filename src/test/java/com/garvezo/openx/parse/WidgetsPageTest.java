package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.openx.bean.OrderInfo;
import com.garvezo.openx.eventbus.OrderEvent;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.view.GenericListView;
import com.garvezo.openx.ui.view.NoUpdateAdapter;
import com.garvezo.openx.util.OrderHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/** The layout blocks of the server's page "widgets", built by the page host. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsPageTest {

	@After
	public void unpaid() {
		ExtraPackageInfo.packageId = "";
		OrderHelper.sPackageInfo = null;
	}

	@Test
	public void blocksBuildTheirViews() throws Exception {
		View root = Pages.root(Pages.open("widgets"));
		float density = ViewPaserUtil.DISPLAY_DENSITY;

		// position: the badge keeps its own size, pinned to the top right corner
		FrameLayout.LayoutParams badge = (FrameLayout.LayoutParams) Pages.findText(root, "NEW").getLayoutParams();
		assertEquals((int) (60 * density), badge.width);
		assertEquals(Gravity.RIGHT | Gravity.TOP, badge.gravity);

		// scrollable:2 puts a row too wide for the screen in a horizontal scroller
		assertTrue(Pages.findText(root, "one").getParent().getParent() instanceof HorizontalScrollView);

		// display:card lists the children under the first one
		GenericListView card = Pages.all(root, GenericListView.class).get(0);
		assertEquals(1, card.getHeaderViewsCount());
		assertEquals(3, card.getAdapter().getCount());

		// refreshList: 14 items of ds_hot in rows of 2
		ListView refreshList = null;
		for (ListView list : Pages.all(root, ListView.class)) {
			if (list.getAdapter() instanceof HeaderViewListAdapter
					&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof NoUpdateAdapter
					&& list != card) {
				refreshList = list;
			}
		}
		assertEquals(7, ((HeaderViewListAdapter) refreshList.getAdapter()).getWrappedAdapter().getCount());

	}

	@Test
	public void subscribeBlockHidesOnceThePackageIsBought() throws Exception {
		ExtraPackageInfo.packageId = "pkg1";
		View root = Pages.root(Pages.open("widgets"));
		View block = (View) Pages.findText(root, "members get more").getParent();
		assertEquals(View.VISIBLE, block.getVisibility());

		// a paid state set by the test
		OrderHelper.sPackageInfo = new OrderInfo.QueryOrderBean();
		OrderHelper.sPackageInfo.mSubscribeState = "true";
		EventBus.getDefault().post(new OrderEvent(OrderEvent.STATE_SUBSCRIBE));
		assertEquals(View.GONE, block.getVisibility());
	}

	@Test
	public void rowLeavesTheFlexibleChildTheRestOfItsWidth() throws Exception {
		View root = Pages.root(Pages.open("widgets"));
		TextView fixed = Pages.findText(root, "fixed");
		int rowWidth = ((View) fixed.getParent()).getLayoutParams().width;
		assertEquals(rowWidth - fixed.getLayoutParams().width, Pages.findText(root, "rest").getLayoutParams().width);
	}

	@Test
	public void blockWithoutStyleDoesNotTakeItsChildsStyle() throws Exception {
		View root = Pages.root(Pages.open("widgets"));
		final View block = (View) Pages.findText(root, "own style").getParent();
		final int rowWidth = ((View) Pages.findText(root, "fixed").getParent()).getLayoutParams().width;
		Pages.waitFor(() -> block.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT); // sized on layout
		assertNotEquals((int) (100 * ViewPaserUtil.DISPLAY_DENSITY), block.getLayoutParams().width);
		assertEquals(rowWidth, block.getLayoutParams().width);
	}
}
