package com.cmcc.migupaysdk.activity;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.host;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.order;
import static com.cmcc.migupaysdk.Pay.started;
import static com.cmcc.migupaysdk.Pay.text;
import static com.cmcc.migupaysdk.Pay.view;
import static com.cmcc.migupaysdk.Pay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.util.SignUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.PayServer;

/** The pay-method screen an order without a pay type opens: coin wallet, password, limits, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class PayTypeActivityTest {

	private final Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
	private PayServer.Account user;

	@Before
	public void setUp() throws Exception {
		user = Pay.freshPhoneUser();
	}

	private PayTypeActivity pay(String price) throws Exception {
		new ConfirmPay(checkout, host(), order("", price, "pay-token-phone"), false).goToPay();
		return open(PayTypeActivity.class, started(checkout));
	}

	private static Map<String, String> result(Activity from) throws Exception {
		return SignUtil.parseXml(started(from).getStringExtra("payresult"));
	}

	@Test
	public void coinsPaidWithThePayPasswordEndOnTheSuccessScreen() throws Exception {
		user.charged = 1000;
		user.passwordHash = Pay.passwordHash("123456");
		final PayTypeActivity pay = pay("100");
		assertEquals("1,000", text(pay, "tv_pay_migumoney_available"));
		assertFalse(view(pay, "bt_goToPay").isEnabled());
		((GridPasswordView) view(pay, "gv_password_input")).setText("123456");
		waitFor(() -> view(pay, "bt_goToPay").isEnabled());
		click(pay, "bt_goToPay");
		MiguMoneyPaySuccessActivity done = open(MiguMoneyPaySuccessActivity.class, started(pay));
		assertEquals(900, user.charged);
		click(done, "btn_confirm");
		Map<String, String> result = result(done);
		assertEquals("1", result.get("orderResult"));
		assertEquals("200", result.get("code"));
		assertEquals("0", PayServer.order(result.get("orderId")).orderResult);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aWrongPasswordIsRefusedAndClearedOnTheScreen() throws Exception {
		user.charged = 1000;
		user.passwordHash = Pay.passwordHash("123456");
		final PayTypeActivity pay = pay("100");
		((GridPasswordView) view(pay, "gv_password_input")).setText("654321");
		waitFor(() -> text(pay, "tv_password_status").equals("支付密码错误，请重新输入"));
		assertEquals("", ((GridPasswordView) view(pay, "gv_password_input")).a());
		assertFalse(view(pay, "bt_goToPay").isEnabled());
	}

	@Test
	public void passwordFreePaymentOnlyUpToTheLimit() throws Exception {
		user.charged = 1000;
		user.passwordHash = Pay.passwordHash("123456");
		user.passwordFree = true;
		user.freeLimit = 500;
		assertFalse(view(pay("600"), "bt_goToPay").isEnabled());
		PayTypeActivity pay = pay("500");
		assertTrue(view(pay, "bt_goToPay").isEnabled());
		click(pay, "bt_goToPay");
		open(MiguMoneyPaySuccessActivity.class, started(pay));
		assertEquals(500, user.charged);
	}

	@Test
	public void tooFewCoinsOffersATopUpForTheDecryptedPassid() throws Exception {
		user.charged = 50;
		PayTypeActivity pay = pay("100");
		assertTrue(view(pay, "bt_alipay").isSelected());
		click(pay, "ll_migu_money_pay");
		assertEquals("星河币余额不足", text(pay, "tv_pay_migu_money_desc"));
		click(pay, "btn_migu_money_pay");
		Intent charge = started(pay);
		assertEquals(ChargeMiguMoneyActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals(Pay.PHONE_USER, charge.getStringExtra("passId"));
	}

	@Test
	public void backThenConfirmCancelsTheOrder() throws Exception {
		PayTypeActivity pay = pay("100");
		pay.onBackPressed();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(pay.getResources().getIdentifier("tv_confirm", "id", pay.getPackageName())).performClick();
		Map<String, String> result = result(pay);
		assertEquals("2", result.get("orderResult"));
		assertEquals("6001", result.get("code"));
		assertEquals("用户中途取消", result.get("message"));
	}
}
