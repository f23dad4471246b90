package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.type;
import static com.garvezo.openx.account.Accounts.view;
import static com.garvezo.openx.account.Accounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cmcc.migusso.Sso;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.eventEntity.LoginStateEvent;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/** Login, from behind the sign-in SDK's check: password, quick login, auto-login, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginStateEvent mEvent;

	public void onEvent(LoginStateEvent event) {
		mEvent = event;
	}

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void passwordLoginChecksTokenAndKeepsUser() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Accounts.signedInSdk(login);
		type(root(login), "edittext_user", "13800000002");
		type(root(login), "edittext_pw", "secret_88");
		click(root(login), "btn_go_login");
		waitFor(() -> login.isFinishing());

		UserInfo user = LoginRegisterUtil.getUser();
		assertEquals("13800000002", user.getMsisdn());
		assertEquals("白银会员套餐", user.getPackageName());
		assertEquals("http://203.0.113.10:8081/appInterface/res/cover4.png", user.getUserIcon());
		assertEquals(10087, shadowOf(login).getResultCode());
		assertEquals("success", mEvent.getResult());
		waitFor(() -> UserUtil.getUserFromSP(login) != null);
		LocalUserInfo saved = UserUtil.getUserFromSP(login);
		assertEquals("13800000002", saved.getPhoneName());
		assertEquals("secret_88", saved.getPhonePwd());
	}

	@Test
	public void checkTokenRefusalsShowTheirReason() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Accounts.signedInSdk(login);
		type(root(login), "edittext_user", "13900000003");
		type(root(login), "edittext_pw", "secret_88");
		click(root(login), "btn_go_login");
		final View error = view(root(login), "layout_error");
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("该应用不支持此运营商号码登录", text(root(login), "tv_error_str"));
		assertNull(LoginRegisterUtil.getUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void quickLoginBySmsCodeAndOneTap() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(root(login), "btn_fast_login");
		Accounts.signedInSdk(Accounts.content(login));
		View fast = view(root(login), "content");
		type(fast, "edittext_user", "13800000002");
		click(fast, "btn_achieve_authcode");
		assertTrue(Accounts.SignedInSdk.calls.contains("sms 13800000002 3"));
		assertFalse("the countdown holds the button", view(fast, "btn_achieve_authcode").isEnabled());
		type(fast, "edittext_vaild_code", "123456");
		click(fast, "btn_nomal_login");
		waitFor(() -> login.isFinishing());
		assertEquals("13800000002", LoginRegisterUtil.getUser().getMsisdn());

		final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(root(again), "btn_fast_login");
		Accounts.signedInSdk(Accounts.content(again));
		click(view(root(again), "content"), "btn_fast_login");
		waitFor(() -> again.isFinishing());
		assertEquals("13800000001", LoginRegisterUtil.getUser().getMsisdn());
	}

	@Test
	public void autoLoginMeetsTheSdkCheckKeepsTheSavedPasswordAndLogsOut() throws Exception {
		Sso.start();
		LocalUserInfo saved = new LocalUserInfo();
		saved.setPhoneName("13800000002");
		saved.setPhonePwd("secret_88");
		UserUtil.saveUserToSP(RuntimeEnvironment.getApplication(), saved);
		SharedPreferencesUtil.saveAutoLogin(RuntimeEnvironment.getApplication(), true);
		final String[] result = new String[1];
		AutoLoginCallback callback = new AutoLoginCallback() {
			@Override
			public void onSuccess(UserInfo info) {
				result[0] = info.getMsisdn();
			}

			@Override
			public void onFailure(String msg) {
				result[0] = "refused";
			}
		};
		// the real SDK: its check refuses the re-login with the saved password
		LoginRegisterUtil.autoLogin(RuntimeEnvironment.getApplication(), callback);
		waitFor(() -> result[0] != null);
		assertEquals("refused", result[0]);
		assertNull(LoginRegisterUtil.getUser());

		// behind the check: the SDK's answer to that re-login, and the app's steps after it
		LoginRegisterUtil.parseUserJson(RuntimeEnvironment.getApplication(), Accounts.token("13800000002"), callback);
		assertEquals("13800000002", result[0]);
		assertEquals("success", mEvent.getResult());
		waitFor(() -> UserUtil.getUserFromSP(RuntimeEnvironment.getApplication()).getMsisdn() != null);
		assertEquals("secret_88", UserUtil.getUserFromSP(RuntimeEnvironment.getApplication()).getPhonePwd());

		LoginRegisterUtil.logout(RuntimeEnvironment.getApplication(), true);
		waitFor(() -> LoginRegisterUtil.getUser() == null && UserUtil.getUserFromSP(RuntimeEnvironment.getApplication()) == null);
		assertEquals("loginout", mEvent.getMsg());
		assertFalse(SharedPreferencesUtil.getAutoLogin(RuntimeEnvironment.getApplication()));
	}
}
