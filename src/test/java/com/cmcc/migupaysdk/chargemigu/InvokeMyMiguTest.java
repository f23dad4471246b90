package com.cmcc.migupaysdk.chargemigu;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.started;
import static com.cmcc.migupaysdk.Pay.text;
import static com.cmcc.migupaysdk.Pay.view;
import static com.cmcc.migupaysdk.Pay.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.migupaysdk.activity.MyMiGuActivity;
import com.cmcc.migupaysdk.activity.PayPasswordManageActivity;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.migupaysdk.pullrefresh.PullToRefreshListView;
import com.cmcc.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PayServer;

/** The account centre, entered through InvokeMyMigu.goToMyMigu(): balances, password entry, records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class InvokeMyMiguTest {

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private PayServer.Account user;

	@Before
	public void setUp() throws Exception {
		user = Pay.freshPhoneUser();
	}

	@Test
	public void aValidTokenOpensTheCentreWithBalancesAndOrders() throws Exception {
		user.charged = 1200;
		user.donated = 300;
		user.passwordHash = Pay.passwordHash("123456");
		new ConfirmPay(host, Pay.host(), Pay.order("", "100", "pay-token-phone"), false).goToPay();
		started(host);
		new InvokeMyMigu(host, "pay-token-phone", Pay.PHONE_USER, Pay.PHONE, 1, Pay.host()).goToMyMigu();
		final MyMiGuActivity centre = open(MyMiGuActivity.class, started(host));
		waitFor(() -> text(centre, "tv_total_migu").equals("1,500"));
		assertEquals("1,200", text(centre, "tv_charged_migu"));
		assertEquals("300", text(centre, "tv_donate_migu"));
		final ListView orders = ((PullToRefreshListView) view(centre, "pf_lv_account_detail")).getRefreshableView();
		waitFor(() -> ((HeaderViewListAdapter) orders.getAdapter()).getWrappedAdapter().getCount() > 0);
		// a password is set: the entry leads to managing it
		waitFor(() -> text(centre, "tv_key_manage").equals("支付密码管理"));
		click(centre, "tv_key_manage");
		assertEquals(PayPasswordManageActivity.class.getName(), started(centre).getComponent().getClassName());
	}

	@Test
	public void aWrongTokenIsHandedToTheErrorCallback() throws Exception {
		final AtomicReference<String> error = new AtomicReference<String>();
		new InvokeMyMigu(host, error::set, "stolen", Pay.PHONE_USER, Pay.PHONE, 1, Pay.host()).goToMyMigu();
		assertEquals("9101", SignUtil.parseXml(waitFor(error::get)).get("code"));
	}
}
