package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.type;
import static com.garvezo.openx.account.Accounts.view;
import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmcc.migusso.Sso;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.fragment.RegisterVaildFragment;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register (one page and two steps) and reset password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
	}

	/** Fills the register page in the login screen's content and submits it. */
	private static void register(LoginActivity login, String phone) throws Exception {
		click(root(login), "tv_register");
		Accounts.signedInSdk(Accounts.content(login));
		View page = view(root(login), "content");
		type(page, "edittext_user", phone);
		click(page, "btn_achieve_authcode");
		assertFalse("the countdown holds the button", view(page, "btn_achieve_authcode").isEnabled());
		type(page, "edittext_vaild_code", "654321");
		type(page, "edittext_password", "abc_12345");
		type(page, "edittext_password_again", "abc_12345");
		click(page, "register_submit");
	}

	@Test
	public void registerThenSignInMeetsTheSdkCheck() throws Exception {
		Sso.start();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		register(login, "13700000009");
		assertTrue(Accounts.SignedInSdk.calls.contains("sms 13700000009 1"));
		assertTrue(Accounts.SignedInSdk.calls.contains("register 13700000009 abc_12345 654321"));
		// the sign-in after registering goes to the real SDK, whose check refuses it
		final View page = view(root(login), "content");
		waitFor(() -> view(page, "layout_error").getVisibility() == View.VISIBLE);
		assertEquals("应用签名校验失败", Accounts.text(page, "tv_error_str"));
		assertNull(LoginRegisterUtil.getUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void packageTapWhileSignedOutOpensThePackageAfterLogin() throws Exception {
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", "home");
		Bundle bundle = new Bundle();
		bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
		CustomUIActivity page = Robolectric.buildActivity(CustomUIActivity.class,
				new Intent().putExtra(CustomUIActivity.class.getSimpleName(), bundle)).setup().get();
		ExtraPackageInfo.packageId = "80000000000100001001";
		page.startActivity(null, 11, new DataFieldUtil.Item());
		final LoginActivity login = Accounts.follow(page, LoginActivity.class);
		Accounts.signedInSdk(login);

		type(root(login), "edittext_user", "13800000001");
		type(root(login), "edittext_pw", "secret_88");
		click(root(login), "btn_go_login");
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("orderQuery", ((Action) next.getSerializableExtra(GenericActivity.EXTRA_ACTION)).getType());
	}

	@Test
	public void twoStepRegisterHandsOnPhoneAndCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterVaildFragment code = new RegisterVaildFragment();
		Bundle args = new Bundle();
		args.putString("phoneNo", "13700000007");
		code.setArguments(args);
		login.getSupportFragmentManager().beginTransaction().replace(ResourcesUtil.getId("content"), code).commitNow();
		type(root(login), "edittext_vaild_code", "112233");
		click(root(login), "btn_go_vaild");
		Accounts.signedInSdk(Accounts.content(login));
		type(root(login), "edittext_password", "abc_12345");
		type(root(login), "edittext_password_again", "abc_12345");
		click(root(login), "btn_go_register");
		assertTrue(Accounts.SignedInSdk.calls.toString(),
				Accounts.SignedInSdk.calls.contains("register 13700000007 abc_12345 112233"));
	}

	@Test
	public void resetPasswordReturnsToLogin() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(root(login), "tv_resetPasswd");
		Accounts.signedInSdk(Accounts.content(login));
		View page = view(root(login), "content");
		type(page, "edittext_user", "13800000002");
		click(page, "btn_go_login");
		type(page, "edittext_vaild_code", "778899");
		type(page, "edittext_password", "new_pass1");
		type(page, "edittext_password_again", "new_pass1");
		click(page, "register_submit");
		waitFor(() -> login.isFinishing());
		assertTrue(Accounts.SignedInSdk.calls.contains("sms 13800000002 2"));
		assertTrue(Accounts.SignedInSdk.calls.contains("reset 13800000002 new_pass1 778899"));
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
