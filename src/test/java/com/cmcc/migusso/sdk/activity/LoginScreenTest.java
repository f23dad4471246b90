package com.cmcc.migusso.sdk.activity;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.click;
import static com.cmcc.migusso.Sso.open;
import static com.cmcc.migusso.Sso.type;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cmcc.migusso.Sso;
import com.cmcc.migusso.sdk.auth.AuthnHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's login page, opened as AuthnHelper opens it, in front of the app-signature check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginScreenTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Sso.start();
	}

	@Test
	public void passwordLoginIsRefusedAndLinksOpenTheirPages() throws Exception {
		new AuthnHelper(app).getAccessTokenByCondition(APP_ID, APP_KEY, 2, null, null, null);
		final LoginActivity login = open(null, LoginActivity.class);
		type(login, "sso_login_username_edt", "13800000001");
		type(login, "sso_login_password_edt", "secret_88");
		click(login, "sso_login_btn");
		Sso.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "应用签名校验失败") != null);

		click(login, "sso_login_forgetpwd_tv");
		open(login, FindPasswordActivity.class);
		click(login, "sso_login_smslogin_tv");
		open(login, SmsLoginActivity.class);
		Sso.byText(login.getWindow().getDecorView(), "注册").performClick();
		open(login, RegisterActivity.class);
	}
	@Test
	public void wrongPasswordOffersToFindThePassword() throws Exception {
		Sso.registerApp(app);
		new AuthnHelper(app).getAccessTokenByCondition(APP_ID, APP_KEY, 2, null, null, null);
		final LoginActivity login = open(null, LoginActivity.class);
		type(login, "sso_login_username_edt", "nobody@mail.example");
		type(login, "sso_login_password_edt", "secret_88");
		Sso.tap(login, "sso_login_btn");
		Sso.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "账号或密码错误") != null);
		ShadowDialog.getLatestDialog().findViewById(com.cmcc.util.ResourceUtil.getId(login, "sso_forgetpwd_tv")).performClick();
		open(login, FindPasswordActivity.class);
	}

	@Test
	public void smsLoginPageEndsItsSpinnerOnAnEmptyResult() throws Exception {
		SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
		sms.showLoadingDialogWithMessage("登录中");
		sms.handleAsyncResult(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(sms.loadingDialog);
	}
}
