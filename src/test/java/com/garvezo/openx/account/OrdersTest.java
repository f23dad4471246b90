package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.dialog;
import static com.garvezo.openx.account.Accounts.find;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.view;
import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.fragment.OrderListFragment;
import com.garvezo.openx.ui.view.StickyListHeadersListView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.OrderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The package page (order by billing, unsubscribe), my orders and an order's charges. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private Boolean mSubscribed;

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
	}

	private static GenericActivity packagePage(String msisdn, String packageId) throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), msisdn);
		ExtraPackageInfo.packageId = packageId;
		final GenericActivity page = Accounts.open("orderQuery", new DataFieldUtil.Item(), 0);
		waitFor(() -> text(root(page), "order_submit").length() > 0);
		return page;
	}

	@Test
	public void orderingThePackageGoesToUnpaidBilling() throws Exception {
		GenericActivity page = packagePage("13800000001", "80000000000100001001");
		View root = root(page);
		assertEquals("畅享包", text(root, "order_title"));
		assertEquals("价格:8.0", text(root, "order_price"));
		assertEquals("我要订购  8.0元/月", text(root, "order_submit"));
		assertFalse(OrderHelper.isSubscribed());

		click(root, "order_submit");
		find(dialog(), "确定").performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("购买道具失败"));
	}

	@Test
	public void unsubscribeTellsTheOrderListeners() throws Exception {
		OrderManager orders = ((EmagApplication) RuntimeEnvironment.getApplication()).getOrderManager();
		OrderManager.OnOrderStateChangeListener listener = new OrderManager.OnOrderStateChangeListener() {
			@Override
			public void onOrderStateChange(boolean subscribed) {
				mSubscribed = subscribed;
			}
		};
		orders.registerListener(listener);
		final GenericActivity page = packagePage("13800000002", "80000000000100005938");
		assertTrue(mSubscribed);
		assertEquals("退订", text(root(page), "order_submit"));

		click(root(page), "order_submit");
		waitFor(() -> "退订成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(mSubscribed);
		assertTrue(text(root(page), "order_submit").startsWith("我要订购"));
	}

	@Test
	public void ordersByMonthAndTheChargesOfOne() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		final GenericActivity page = Accounts.open("order", null, 0);
		waitFor(() -> ((StickyListHeadersListView) view(root(page), "stickyLV")).getAdapter() != null);
		StickyListHeadersListView list = view(root(page), "stickyLV");
		assertEquals(3, list.getAdapter().getCount());
		View book = list.getAdapter().getView(0, null, list.getWrappedList());
		assertEquals("逆天神剑", text(book, "tvOrderGoodsName"));
		assertEquals("阅读", text(book, "ivOrderGoodsType"));
		assertEquals("￥ 0.60", text(book, "tvOrderGoodsTotalPrice"));
		assertEquals("2024年05月", ((android.widget.TextView) list.getAdapter().getHeaderView(0, null, list)
				.findViewById(com.garvezo.openx.util.ResourcesUtil.getId("tvStickyHeaderTitle"))).getText().toString());

		list.getWrappedList().performItemClick(book, 0, 0);
		final GenericActivity detail = Accounts.follow(page, GenericActivity.class);
		waitFor(() -> ((ListView) view(root(detail), "lvOrderChargeList")).getAdapter().getCount() == 5);
		assertEquals("逆天神剑", text(root(detail), "tvOrderClientName"));
		assertEquals("￥ 0.60", text(root(detail), "tvOrderChargePrice"));
		click(root(detail), "btnMoreChargeDetails");
		waitFor(() -> ((ListView) view(root(detail), "lvOrderChargeList")).getAdapter().getCount() == 6);
	}

	@Test
	public void loadingMoreWhileALoadRunsAsksForTheNextPageOnce() throws Exception {
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		final GenericActivity page = Accounts.open("order", null, 0);
		waitFor(() -> ((StickyListHeadersListView) view(root(page), "stickyLV")).getAdapter() != null);
		OrderListFragment orders = (OrderListFragment) page.getSupportFragmentManager().findFragmentByTag("CONTENT");
		orders.OnLoadingMore();
		orders.OnLoadingMore();
		Field pageNum = OrderListFragment.class.getDeclaredField("pageNum");
		pageNum.setAccessible(true);
		assertEquals(2, pageNum.getInt(orders));
	}
}
