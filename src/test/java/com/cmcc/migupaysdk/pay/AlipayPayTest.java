package com.cmcc.migupaysdk.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.alipay.sdk.app.PayTask;
import com.cmcc.migupaysdk.Pay;
import com.cmcc.util.SignUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/** A "paid" claim from the Alipay client counts only with the pay server's RSA signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {Pay.TestKeys.class, AlipayPayTest.ForgedPaid.class})
public class AlipayPayTest {

	/** An Alipay client that claims every order paid, with a made-up signature. */
	@Implements(value = PayTask.class, isInAndroidSdk = false)
	public static class ForgedPaid {
		@Implementation
		protected String pay(String orderInfo, boolean showLoading) {
			return "resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"RSA\"&sign=\"Zm9yZ2Vk\"}";
		}
	}

	@Test
	public void aPaidClaimWithoutAValidSignatureIsReportedAsFailed() throws Exception {
		Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
		new ConfirmPay(checkout, Pay.host(), Pay.order("2", "100", null), false).goToPay();
		Map<String, String> result = SignUtil.parseXml(Pay.started(checkout).getStringExtra("payresult"));
		assertEquals("0", result.get("orderResult"));
		assertEquals("7001", result.get("code"));
	}
}
