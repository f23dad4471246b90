package com.cmcc.migupaysdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cmcc.migupaysdk.Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading the Alipay client's answer: its parts, and the signature a paid answer must carry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class PayResultTest {

	@Test
	public void anAnswerWithoutAResultPartHasNoResult() {
		PayResult result = new PayResult("resultStatus={6001};memo={用户取消}");
		assertEquals("6001", result.getResultStatus());
		assertEquals("用户取消", result.getMemo());
		assertNull(result.getResult());
		assertFalse(result.getCheckSign());
	}

	@Test
	public void aPaidAnswerWithoutTheServersRsaSignatureIsNotTrusted() {
		PayResult result = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"o1\"&success=\"true\""
				+ "&sign_type=\"RSA\"&sign=\"bm90IGEgc2lnbmF0dXJl\"}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("out_trade_no=\"o1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"bm90IGEgc2lnbmF0dXJl\"",
				result.getResult());
		assertFalse(result.getCheckSign());
	}
}
