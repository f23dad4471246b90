package com.cmcc.migusso.sdk.activity;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.click;
import static com.cmcc.migusso.Sso.open;
import static com.cmcc.migusso.Sso.type;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.migusso.Sso;
import com.cmcc.migusso.sdk.auth.AuthnHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void passwordLoginIsRefusedAndLinksOpenTheirPages() throws Exception {
		new AuthnHelper(app).getAccessTokenByCondition(APP_ID, APP_KEY, 2, null, null, null);
		final LoginActivity login = open(null, LoginActivity.class);
		type(login, "sso_login_username_edt", "13800000001");
		type(login, "sso_login_password_edt", "secret_88");
		click(login, "sso_login_btn");
		Sso.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("应用签名校验失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(
				com.cmcc.util.ResourceUtil.getId(login, "sso_errortip_tv"))).getText().toString());

		click(login, "sso_login_forgetpwd_tv");
		open(login, FindPasswordActivity.class);
		click(login, "sso_login_smslogin_tv");
		open(login, SmsLoginActivity.class);
		byText(login.getWindow().getDecorView(), "注册").performClick();
		open(login, RegisterActivity.class);
	}
}
