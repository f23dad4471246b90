package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.ui.fragment.MemberDetailFragment;
import com.garvezo.openx.ui.fragment.MineFragment;
import com.garvezo.openx.ui.view.GenericViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home page's navigation tabs and its page pager (div type="navigation" + page). */
@RunWith(RobolectricTestRunner.class)
public class TabbedPageTest {

	@Test
	public void tabTapShowsItsPageLoadedFromTheServer() throws Exception {
		FragmentActivity activity = Pages.open("home").get();
		View root = Pages.root(activity);
		ViewPager pager = null;
		for (GenericViewPager candidate : Pages.all(root, GenericViewPager.class)) {
			if (candidate.getClass() == GenericViewPager.class) {
				pager = candidate;
			}
		}
		assertEquals(5, pager.getAdapter().getCount());

		List<TextView> gameTabs = Pages.all(root, TextView.class);
		TextView gameTab = null, homeTab = null, vipTab = null, myTab = null;
		for (TextView tv : gameTabs) {
			if ("会员".contentEquals(tv.getText())) vipTab = tv;
			if ("我的".contentEquals(tv.getText())) myTab = tv;
			// the navigation comes after the channel strip, which also names "游戏"
			if ("游戏".contentEquals(tv.getText())) gameTab = tv;
			if ("推荐".contentEquals(tv.getText())) homeTab = tv;
		}
		AppStart.tap((View) gameTab.getParent());
		Pages.waitFor(() -> Pages.findText(root, "游戏排行") != null);

		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.parseColor("#e8344e"), gameTab.getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), homeTab.getCurrentTextColor());
		assertNotNull(LoadPageInfoManager.getPageInfo("game"));

		// local:vip and local:my tabs hold the app's own member and personal-centre screens
		AppStart.tap((View) vipTab.getParent());
		Pages.waitFor(() -> fragment(activity, MemberDetailFragment.class));
		AppStart.tap((View) myTab.getParent());
		Pages.waitFor(() -> fragment(activity, MineFragment.class));
		assertEquals(4, pager.getCurrentItem());
	}

	private static boolean fragment(FragmentActivity activity, Class<?> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
				if (type.isInstance(child) && child.getView() != null) return true;
			}
		}
		return false;
	}
}
