package com.cmcc.migupaysdk.activity;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.started;
import static com.cmcc.migupaysdk.Pay.view;
import static com.cmcc.migupaysdk.Pay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.util.UrlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.PayServer;

/** The pay password: set (twice the same six digits), change (old one first), reset by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class PasswordTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private PayServer.Account user;

	@Before
	public void setUp() throws Exception {
		user = Pay.freshPhoneUser();
		UrlUtil.setUrlHost(app, Pay.host());
		UrlUtil.setAccountType(app, 1);
	}

	private static void enter(android.app.Activity screen, String password) {
		((GridPasswordView) view(screen, "password_view")).setText(password);
	}

	/** Step one, then step two with the entry; gives step two. */
	private PasswordManageStepTwoActivity twice(Intent stepOne, String password) throws Exception {
		PasswordManageStepOneActivity one = open(PasswordManageStepOneActivity.class, stepOne);
		enter(one, password);
		PasswordManageStepTwoActivity two = open(PasswordManageStepTwoActivity.class, started(one));
		enter(two, password);
		return two;
	}

	@Test
	public void settingThePasswordAlsoTurnsOnPasswordFreePaymentUpTo500() throws Exception {
		PasswordManageStepTwoActivity two = twice(new Intent().putExtra("passwordManageType", 1)
				.putExtra("passId", Pay.PHONE_USER).putExtra("entrance_type", 0), "246810");
		assertTrue(view(two, "bt_next").isEnabled());
		click(two, "bt_next");
		Intent done = started(two);
		assertEquals(SetPasswordSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(Pay.passwordHash("246810"), user.passwordHash);
		assertTrue(user.passwordFree);
		assertEquals(500, user.freeLimit);
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndCarriesThePhoneNumberThrough() throws Exception {
		user.passwordHash = Pay.passwordHash("111111");
		ModifyPasswordStepOneActivity old = open(ModifyPasswordStepOneActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER).putExtra("phoneNo", Pay.PHONE));
		enter(old, "111111");
		Intent stepOne = started(old);
		assertEquals(2, stepOne.getIntExtra("passwordManageType", 0));
		PasswordManageStepTwoActivity two = twice(stepOne, "222222");
		assertEquals(Pay.PHONE, two.getIntent().getStringExtra("phoneNo"));
		click(two, "bt_next");
		waitFor(() -> Pay.passwordHash("222222").equals(user.passwordHash));
	}

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		final ForgetPasswordStepOneActivity forget = open(ForgetPasswordStepOneActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER).putExtra("phoneNo", Pay.PHONE));
		click(forget, "send_message");
		String code = waitFor(() -> PayServer.smsCode(Pay.PHONE));
		waitFor(() -> view(forget, "et_message").isEnabled());
		((EditText) view(forget, "et_message")).setText(code);
		click(forget, "btnConfirm");
		Intent reset = started(forget);
		assertEquals(3, reset.getIntExtra("passwordManageType", 0));
		assertEquals(Pay.PHONE, reset.getStringExtra("phoneNo"));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		final ForgetPasswordStepOneActivity forget = open(ForgetPasswordStepOneActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER).putExtra("phoneNo", Pay.PHONE));
		click(forget, "send_message");
		final String code = waitFor(() -> PayServer.smsCode(Pay.PHONE));
		((EditText) view(forget, "et_message")).setText(code.equals("000000") ? "111111" : "000000");
		click(forget, "btnConfirm");
		waitFor(() -> view(forget, "messageHint").isShown());
		assertEquals(code, PayServer.smsCode(Pay.PHONE));
	}
}
