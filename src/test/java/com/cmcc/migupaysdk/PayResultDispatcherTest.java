package com.cmcc.migupaysdk;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.cmcc.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A result goes back to the screen that started the payment, and the SDK's screens close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class PayResultDispatcherTest {

	@Test
	public void phoneBillHandOverComesBackToTheCheckoutScreen() throws Exception {
		Pay.freshPhoneUser();
		Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
		new ConfirmPay(checkout, Pay.host(), Pay.order("", "100", "pay-token-phone"), true).goToPay();
		PayTypeActivity pay = open(PayTypeActivity.class, started(checkout));
		assertTrue(Pay.view(pay, "iv_phone").isSelected());
		click(pay, "bt_goToPay");
		Intent back = started(pay);
		assertEquals(Activity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		Map<String, String> result = SignUtil.parseXml(back.getStringExtra("payresult"));
		assertEquals("3", result.get("orderResult"));
		assertEquals("302", result.get("code"));
		assertTrue(pay.isFinishing());
	}
}
