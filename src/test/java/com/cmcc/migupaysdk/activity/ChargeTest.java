package com.cmcc.migupaysdk.activity;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.started;
import static com.cmcc.migupaysdk.Pay.text;
import static com.cmcc.migupaysdk.Pay.view;
import static com.cmcc.migupaysdk.Pay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.util.UrlUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.PayServer;

/** Topping up coins: the amount screen, the order, the way to pay, and the result screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class ChargeTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private PayServer.Account user;

	@Before
	public void setUp() throws Exception {
		user = Pay.freshPhoneUser();
		UrlUtil.setUrlHost(app, Pay.host());
		UrlUtil.setAccountName(app, Pay.PHONE);
		UrlUtil.setAccountType(app, 1);
	}

	/** Asks for a 10 yuan top-up order; gives the pay screen for it. */
	private MiGuChargePayActivity order() throws Exception {
		final ChargeMiguMoneyActivity charge = open(ChargeMiguMoneyActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER));
		waitFor(() -> text(charge, "tv_account_available").equals("0"));
		assertEquals("1,100", text(charge, "tv_charge_amount_other"));
		click(charge, "btn_go_charge_pay");
		return open(MiGuChargePayActivity.class, started(charge));
	}

	@Test
	public void alipayTopUpStaysUnpaidAndEndsOnTheFailureScreen() throws Exception {
		MiGuChargePayActivity pay = order();
		String orderId = pay.getIntent().getStringExtra("orderId");
		click(pay, "bt_goToPay");
		Intent fail = started(pay);
		assertEquals(MiGuChargePayFailActivity.class.getName(), fail.getComponent().getClassName());
		PayServer.Order order = PayServer.order(orderId);
		assertEquals(1000, order.totalPrice);
		assertEquals("alipay", order.action);
		assertEquals("2", order.orderResult);
		assertEquals(0, user.charged);
	}

	@Test
	public void carrierTopUpOpensTheCashierPageAndBackIsAFailure() throws Exception {
		MiGuChargePayActivity pay = order();
		click(pay, "ll_cmccpay");
		click(pay, "bt_goToPay");
		ChargeMiGuCMCCPayActivity cashier = open(ChargeMiGuCMCCPayActivity.class, started(pay));
		WebView page = (WebView) view(cashier, "mWebView");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/migupay/cashier.html?orderId="));
		cashier.onBackPressed();
		Intent fail = started(cashier);
		assertEquals(MiGuChargePayFailActivity.class.getName(), fail.getComponent().getClassName());
		assertEquals("10.0", fail.getStringExtra("chargeAmount"));
	}

	@Test
	public void successScreenShowsTheChargedBalanceAndHandsOnTheCoinsBought() throws Exception {
		user.charged = 2000;
		user.donated = 300;
		final MiGuChargePaySuccessActivity done = open(MiGuChargePaySuccessActivity.class, new Intent()
				.putExtra("passId", Pay.PHONE_USER).putExtra("chargeAmount", "10.0").putExtra("entrance_type", 1));
		waitFor(() -> text(done, "tv_account_available").equals("2,300"));
		assertEquals("2,000", text(done, "tv_account_available_charge"));
		assertEquals("300", text(done, "tv_account_available_send"));
		click(done, "btn_confirm_pay");
		Intent back = started(done);
		assertEquals(5, back.getIntExtra("entrance_type", -1));
		assertEquals(1100, back.getLongExtra("chargeMiguNum", -1));
	}

	@Test
	public void successScreenCountsEveryCoinOfAnAmountWithJiao() throws Exception {
		final MiGuChargePaySuccessActivity done = open(MiGuChargePaySuccessActivity.class, new Intent()
				.putExtra("passId", Pay.PHONE_USER).putExtra("chargeAmount", "2.3").putExtra("entrance_type", 1));
		assertEquals("253", text(done, "tv_charge_migu_num"));
	}

	@Test
	public void failureScreenHandsOnWhatWasChargedSinceThePayScreen() throws Exception {
		app.getSharedPreferences("params", Context.MODE_PRIVATE).edit().putLong("initPayMigu", 2000).commit();
		user.charged = 3000;
		final MiGuChargePayFailActivity fail = open(MiGuChargePayFailActivity.class, new Intent()
				.putExtra("passId", Pay.PHONE_USER).putExtra("entrance_type", 1));
		waitFor(() -> text(fail, "tv_account_available_charge").equals("3000"));
		click(fail, "btn_cancel");
		assertEquals(1000, started(fail).getLongExtra("chargeMiguNum", -1));
	}
}
