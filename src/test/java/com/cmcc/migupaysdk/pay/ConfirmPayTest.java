package com.cmcc.migupaysdk.pay;

import static com.cmcc.migupaysdk.Pay.host;
import static com.cmcc.migupaysdk.Pay.order;
import static com.cmcc.migupaysdk.Pay.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.activity.WebActivity;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.PayServer;
import stubs.server.StubServer;

/** Asking to pay, as the app's checkout (PayFragment) does: new ConfirmPay(...).goToPay(). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class ConfirmPayTest {

	private final Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void orderWithPayTypeGoesStraightToThatWayToPayAndComesBackUnpaid() throws Exception {
		new ConfirmPay(checkout, host(), order("2", "100", null), false).goToPay();
		Intent result = started(checkout);
		assertEquals(Activity.class.getName(), result.getComponent().getClassName());
		Map<String, String> xml = SignUtil.parseXml(result.getStringExtra("payresult"));
		// the Alipay stand-in pays nothing: the order fails and stays unpaid on the server
		assertEquals("0", xml.get("orderResult"));
		assertEquals("4000", xml.get("code"));
		assertEquals("2", xml.get("otherType"));
		PayServer.Order order = PayServer.order(xml.get("orderId"));
		assertEquals("alipay", order.action);
		assertEquals("2", order.orderResult);
	}

	@Test
	public void orderWithoutPayTypeOpensThePayMethodScreenWithTheUsersWallet() throws Exception {
		Pay.freshPhoneUser().charged = 300;
		new ConfirmPay(checkout, host(), order("", "100", "pay-token-phone"), false).goToPay();
		Intent pick = started(checkout);
		assertEquals(PayTypeActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(4, pick.getIntExtra("entrance_type", -1));
		PayAskResponseParams ask = (PayAskResponseParams) pick.getSerializableExtra("payAskResponseParams");
		assertEquals("300", ask.getCanUseCount());
		assertEquals("100", ask.getToUseCount());
		assertEquals(Pay.PHONE, ask.getPhoneNo());
		assertTrue(ask.getPassid().matches("[0-9a-f]{64}"));
	}

	@Test
	public void carrierOrderOpensTheCashierPageAndBackCancels() throws Exception {
		new ConfirmPay(checkout, host(), order("1", "100", null), false).goToPay();
		Intent cashier = started(checkout);
		assertTrue(cashier.getStringExtra("url").contains("/migupay/cashier.html?orderId="));
		WebActivity page = Pay.open(WebActivity.class, cashier);
		page.onBackPressed();
		Map<String, String> xml = SignUtil.parseXml(started(page).getStringExtra("payresult"));
		assertEquals("2", xml.get("orderResult"));
		assertEquals("6001", xml.get("code"));
		assertEquals("1", xml.get("otherType"));
	}

	@Test
	public void wechatOrderOpensTheWechatAddressThenAsksTheServerWhetherItWasPaid() throws Exception {
		new ConfirmPay(checkout, host(), order("4", "100", null), false).goToPay();
		Intent wechat = started(checkout);
		assertEquals(Intent.ACTION_VIEW, wechat.getAction());
		assertTrue(wechat.getDataString().startsWith("weixin://wxpay/bizpayurl?pr="));
		final int confirm = checkout.getResources().getIdentifier("tv_confirm", "id", checkout.getPackageName());
		Pay.<View>waitFor(() -> {
			Dialog asked = ShadowDialog.getLatestDialog();
			return asked == null ? null : asked.findViewById(confirm);
		}).performClick();
		Map<String, String> xml = SignUtil.parseXml(started(checkout).getStringExtra("payresult"));
		assertEquals("0", xml.get("orderResult"));
		assertEquals("4000", xml.get("code"));
	}

	@Test
	public void askAnswerWithABadSignatureEndsAsAFailure() throws Exception {
		String host = host();
		StubServer.route("/forged/", exchange -> StubServer.reply(exchange, 200, "text/xml",
				"<response><code>200</code><orderId>1</orderId><sign>0123</sign></response>"));
		new ConfirmPay(checkout, host.replace(PayServer.PREFIX, "/forged"), order("2", "100", null), false).goToPay();
		Map<String, String> xml = SignUtil.parseXml(started(checkout).getStringExtra("payresult"));
		assertEquals("0", xml.get("orderResult"));
		// refused before any way to pay is confirmed (the SDK reports a refused answer as 9000)
		assertEquals("9000", xml.get("code"));
	}
}
