package com.cmcc.migupaysdk.activity;

import static com.cmcc.migupaysdk.Pay.click;
import static com.cmcc.migupaysdk.Pay.open;
import static com.cmcc.migupaysdk.Pay.started;
import static com.cmcc.migupaysdk.Pay.text;
import static com.cmcc.migupaysdk.Pay.view;
import static com.cmcc.migupaysdk.Pay.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.migupaysdk.Pay;
import com.cmcc.util.UrlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PayServer;

/** Password-free payment: switching it on (with the pay password) and choosing its limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = Pay.TestKeys.class)
public class PasswordFreeTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private PayServer.Account user;

	@Before
	public void setUp() throws Exception {
		user = Pay.freshPhoneUser();
		user.passwordHash = Pay.passwordHash("123456");
		UrlUtil.setUrlHost(app, Pay.host());
	}

	@Test
	public void switchingItOnAsksForThePayPassword() throws Exception {
		final SetNoPasswordPayActivity screen = open(SetNoPasswordPayActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER));
		waitFor(() -> view(screen, "switchbutton").getVisibility() == View.VISIBLE);
		assertEquals("开通后，小额支付无需输入支付密码", text(screen, "tv_no_password_pay_hint"));
		view(screen, "switchbutton").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((GridPasswordView) dialog.findViewById(screen.getResources().getIdentifier("password_view", "id",
				screen.getPackageName()))).setText("123456");
		waitFor(() -> user.passwordFree);
		waitFor(() -> view(screen, "rl_no_password_pay_limit").getVisibility() == View.VISIBLE);
		assertEquals("单笔金额不超过免密额度时，无需输入支付密码", text(screen, "tv_no_password_pay_hint"));
		assertEquals(500, user.freeLimit);
	}

	@Test
	public void aChosenLimitIsSavedAndHandedBack() throws Exception {
		user.passwordFree = true;
		NoPasswordPayLimitActivity limits = open(NoPasswordPayLimitActivity.class,
				new Intent().putExtra("passId", Pay.PHONE_USER).putExtra("limitamount", 500));
		click(limits, "rl_no_password_pay_amount_1000");
		Intent back = started(limits);
		assertEquals(SetNoPasswordPayActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1000, back.getIntExtra("limitamount", 0));
		assertEquals(1000, user.freeLimit);
		click(limits, "rl_no_password_pay_amount_unlimited");
		started(limits);
		assertEquals(-1, user.freeLimit);
		assertFalse(view(limits, "iv_no_password_pay_amount_1000").isShown());
	}
}
