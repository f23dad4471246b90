package com.cmcc.migusso.sdk.activity;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.answer;
import static com.cmcc.migusso.Sso.click;
import static com.cmcc.migusso.Sso.open;
import static com.cmcc.migusso.Sso.type;
import static com.cmcc.migusso.Sso.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.cmcc.migusso.Sso;
import com.cmcc.migusso.sdk.auth.AuthnHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SsoServer;

/** The SDK's account pages, behind the app-signature check (test-only app registration). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountScreensTest {

	private Application app;
	private AuthnHelper helper;

	@Before
	public void setUp() throws Exception {
		app = Sso.start();
		Sso.registerApp(app);
		helper = new AuthnHelper(app);
	}

	@Test
	public void registerPageCreatesTheAccount() throws Exception {
		new AuthnHelper(app).getAccessTokenByCondition(APP_ID, APP_KEY, 2, null, null, null);
		open(null, LoginActivity.class);
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, "sso_register_username_edt", "13900000051");
		Sso.tap(register, "sso_register_getsms_btn");
		waitFor(() -> SsoServer.smsCode("13900000051") != null);
		type(register, "sso_register_smscode_edt", SsoServer.smsCode("13900000051"));
		type(register, "sso_register_pwd_edt", "secret_88");
		click(register, "sso_register_btn");
		waitFor(() -> 103117 == answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000051", "secret_88", l)).getInt("resultCode"));
		click(register, "sso_regiter_protocal_tv");
		open(register, UserProtocolActivity.class);
	}

	@Test
	public void userPageChangePasswordForgotResetsByCode() throws Exception {
		final String sms0 = smsFor("13900000052", "1");
		answer(l -> helper.registerUser(APP_ID, APP_KEY, "13900000052", "secret_88", sms0, l));
		helper.showUserInfo(APP_ID, APP_KEY, "13900000052");
		final UserManageActivity user = open(null, UserManageActivity.class);
		waitFor(() -> "0".equals(user.passwordSetFlag));
		user.findViewById(2131296315).performClick();
		ChangePasswordActivity change = open(user, ChangePasswordActivity.class);
		click(change, "sso_changepwd_gofindpwd_tv");
		final FindPasswordActivity find = open(change, FindPasswordActivity.class);
		Sso.tap(find, "sso_findpwd_getsms_btn");
		waitFor(() -> SsoServer.smsCode("13900000052") != null && !SsoServer.smsCode("13900000052").equals(sms0));
		type(find, "sso_findpwd_smscode_edt", SsoServer.smsCode("13900000052"));
		type(find, "sso_findpwd_pwd_edt", "newpass_9");
		click(find, "sso_findpwd_btn");
		waitFor(() -> find.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
		assertEquals(103117, answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000052", "newpass_9", l)).getInt("resultCode"));
	}

	@Test
	public void upgradeDialogOpensTheUpgradePage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		helper.showUpgradeDialog(host, "13900000053");
		ShadowDialog.getLatestDialog().findViewById(com.cmcc.util.ResourceUtil.getId(host, "sso_upgraderemind_dg_ok_tv")).performClick();
		UpgradeUserActivity upgrade = open(host, UpgradeUserActivity.class);
		assertEquals("13900000053", ((android.widget.TextView) Sso.view(upgrade, "sso_upgrade_user_tv")).getText().toString());
	}

	private String smsFor(final String phone, final String busiType) throws Exception {
		answer(l -> helper.getSmsCode(APP_ID, APP_KEY, phone, busiType, l));
		return SsoServer.smsCode(phone);
	}
}
