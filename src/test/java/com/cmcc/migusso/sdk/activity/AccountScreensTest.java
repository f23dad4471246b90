package com.cmcc.migusso.sdk.activity;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.answer;
import static com.cmcc.migusso.Sso.click;
import static com.cmcc.migusso.Sso.open;
import static com.cmcc.migusso.Sso.type;
import static com.cmcc.migusso.Sso.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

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
	public void userPageChangesThePassword() throws Exception {
		final String sms = smsFor("13900000056", "1");
		answer(l -> helper.registerUser(APP_ID, APP_KEY, "13900000056", "secret_88", sms, l));
		helper.showUserInfo(APP_ID, APP_KEY, "13900000056");
		final UserManageActivity user = open(null, UserManageActivity.class);
		waitFor(() -> "0".equals(user.passwordSetFlag));
		user.findViewById(2131296315).performClick();
		ChangePasswordActivity change = open(user, ChangePasswordActivity.class);
		type(change, "sso_changepwd_oldpwd_edt", "short");
		click(change, "sso_changepwd_okbtn");
		assertEquals("您输入的原密码错误", ((TextView) Sso.view(change, "sso_changepwd_oldpwd_errtv")).getText().toString());
		type(change, "sso_changepwd_oldpwd_edt", "secret_88");
		type(change, "sso_changepwd_newpwd_edt", "newpass_7");
		Sso.tap(change, "sso_changepwd_okbtn");
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码修改成功") != null);
		assertEquals(103105, answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000056", "secret_88", l)).getInt("resultCode"));
		assertEquals(103117, answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000056", "newpass_7", l)).getInt("resultCode"));
	}

	@Test
	public void userPageAvatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		final String sms = smsFor("13900000058", "1");
		answer(l -> helper.registerUser(APP_ID, APP_KEY, "13900000058", "secret_88", sms, l));
		helper.showUserInfo(APP_ID, APP_KEY, "13900000058");
		final UserManageActivity user = open(null, UserManageActivity.class);
		waitFor(() -> user.passwordSetFlag != null);
		user.findViewById(2131296311).performClick();
		Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		// the camera and then the system's crop page each write their picture where they are asked to
		for (String output : new String[] { android.provider.MediaStore.EXTRA_OUTPUT, "output" }) {
			android.content.Intent next = shadowOf(user).getNextStartedActivity();
			java.io.File picture = new java.io.File(((android.net.Uri) next.getParcelableExtra(output)).getPath());
			picture.getParentFile().mkdirs();
			java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
			android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			shadowOf(user).receiveResult(next, Activity.RESULT_OK, new android.content.Intent());
		}
		waitFor(() -> answer(l -> helper.queryUserInfo(APP_ID, APP_KEY, "13900000058", l)).optString("avatar").contains("/client/avatar/"));
	}

	@Test
	public void userPageShowsALargeAvatarSampledOnce() throws Exception {
		final String sms = smsFor("13900000063", "1");
		answer(l -> helper.registerUser(APP_ID, APP_KEY, "13900000063", "secret_88", sms, l));
		final java.io.File picture = new java.io.File(app.getCacheDir(), "large.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
		android.graphics.Bitmap.createBitmap(1024, 1024, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		answer(l -> helper.upLoadAvatar(APP_ID, APP_KEY, "13900000063", picture.getPath(), l));
		helper.showUserInfo(APP_ID, APP_KEY, "13900000063");
		final UserManageActivity user = open(null, UserManageActivity.class);
		final android.graphics.drawable.Drawable placeholder = user.avatarView.getDrawable();
		waitFor(() -> user.avatarView.getDrawable() != placeholder);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) user.avatarView.getDrawable()).getBitmap();
		assertEquals("512x512", shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void smsLoginPageThenNicknameAndFirstPassword() throws Exception {
		new AuthnHelper(app).getAccessTokenByCondition(APP_ID, APP_KEY, 3, null, null, null);
		final SmsLoginActivity sms = open(null, SmsLoginActivity.class);
		type(sms, "sso_smslogin_username_edt", "13900000054");
		Sso.tap(sms, "sso_smsmlogin_getsms_btn");
		waitFor(() -> SsoServer.smsCode("13900000054") != null);
		type(sms, "sso_smslogin_smscode_edt", SsoServer.smsCode("13900000054"));
		click(sms, "sso_smsmlogin_login_btn");
		// the server signs the number in (a new account without password); the key library then refuses the reply
		waitFor(() -> ShadowDialog.getLatestDialog() != null && Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "消息校验码错误") != null);

		helper.showUserInfo(APP_ID, APP_KEY, "13900000054");
		final UserManageActivity user = open(null, UserManageActivity.class);
		waitFor(() -> "1".equals(user.passwordSetFlag));
		user.findViewById(2131296312).performClick();
		ChangeNickNameActivity nick = open(user, ChangeNickNameActivity.class);
		((TextView) Sso.byText(nick.getWindow().getDecorView(), "请在此输入昵称")).setText("小红");
		Sso.byText(nick.getWindow().getDecorView(), "保存").performClick();
		waitFor(() -> "小红".equals(answer(l -> helper.queryUserInfo(APP_ID, APP_KEY, "13900000054", l)).optString("nickname")));

		user.findViewById(2131296315).performClick();
		SetPasswordActivity set = open(user, SetPasswordActivity.class);
		((TextView) Sso.byText(set.getWindow().getDecorView(), "请输入6~16位数字、字母和特殊字符组合")).setText("first_pw1");
		((TextView) Sso.byText(set.getWindow().getDecorView(), "请再次输入密码")).setText("first_pw1");
		set.findViewById(2131296295).performClick();
		waitFor(() -> 103117 == answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000054", "first_pw1", l)).getInt("resultCode"));
	}

	@Test
	public void bindPageBindsANumber() throws Exception {
		answer(l -> helper.getAccessTokenByThirdLogin(APP_ID, APP_KEY, "wx-openid-8", "2", "微信用户", "", l));
		helper.showUserInfo(APP_ID, APP_KEY, "wx-openid-8");
		final UserManageActivity user = open(null, UserManageActivity.class);
		waitFor(() -> user.passwordSetFlag != null);
		// no number is bound (the server's encrypted number could not be read either): binding opens
		user.findViewById(2131296313).performClick();
		BindPhoneNumActivity bind = open(user, BindPhoneNumActivity.class);
		enterCode(bind, "13900000055", true);
		// the number now names the account: a reset code can be sent to it
		assertEquals(102000, answer(l -> helper.getSmsCode(APP_ID, APP_KEY, "13900000055", "2", l)).getInt("resultCode"));

		// a readable bound number opens verification first; the page shows it masked
		VerifyOldPhoneActivity verify = Robolectric.buildActivity(VerifyOldPhoneActivity.class,
				new android.content.Intent().putExtra("msisdn", "13900000055")).setup().get();
		assertEquals(true, Sso.byText(verify.getWindow().getDecorView(), "139****0055") != null);
		// changing the number: the old one's code, then the new one's
		enterCode(verify, "13900000055", false);
		BindNewPhoneActivity bindNew = open(verify, BindNewPhoneActivity.class);
		enterCode(bindNew, "13900000057", true);
		assertEquals(102000, answer(l -> helper.getSmsCode(APP_ID, APP_KEY, "13900000057", "2", l)).getInt("resultCode"));
	}

	@Test
	public void aFailedBindLeavesTheOldPhonePageOpen() throws Exception {
		final String sms = smsFor("13900000061", "1");
		answer(l -> helper.registerUser(APP_ID, APP_KEY, "13900000061", "secret_88", sms, l));
		VerifyOldPhoneActivity verify = Robolectric.buildActivity(VerifyOldPhoneActivity.class,
				new android.content.Intent().putExtra("msisdn", "13900000061")).setup().get();
		enterCode(verify, "13900000061", false);
		final BindNewPhoneActivity bindNew = open(verify, BindNewPhoneActivity.class);
		SsoServer.failNextBind();
		submitCode(bindNew, "13900000062", true);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Sso.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机绑定失败") != null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bindNew).getResultCode());
		shadowOf(verify).receiveResult(bindNew.getIntent(), shadowOf(bindNew).getResultCode(), shadowOf(bindNew).getResultIntent());
		assertFalse(verify.isFinishing());
	}

	/** {@link #submitCode}, then waits for the page to report success or move on. */
	private static void enterCode(final Activity page, String phone, boolean typePhone) throws Exception {
		submitCode(page, phone, typePhone);
		waitFor(() -> page.isFinishing() || shadowOf(page).getResultCode() == Activity.RESULT_OK
				|| shadowOf(page).peekNextStartedActivity() != null);
	}

	/** Types the number (when the page asks for one), asks for a code, types it and confirms. */
	private static void submitCode(final Activity page, String phone, boolean typePhone) throws Exception {
		android.view.View root = page.getWindow().getDecorView();
		if (typePhone) {
			((TextView) Sso.byText(root, "请先输入手机号码，再点击获取验证码")).setText(phone);
		}
		String before = SsoServer.smsCode(phone);
		Thread.sleep(1000);
		page.findViewById(2131296294).performClick();
		// the code has arrived and the page has its answer (the button counts down)
		waitFor(() -> SsoServer.smsCode(phone) != null && !SsoServer.smsCode(phone).equals(before)
				&& ((TextView) page.findViewById(2131296294)).getText().toString().contains("秒"));
		((TextView) Sso.byText(root, "请输入验证码")).setText(SsoServer.smsCode(phone));
		page.findViewById(2131296295).performClick();
	}

	@Test
	public void upgradeDialogOpensTheUpgradePage() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		helper.showUpgradeDialog(host, "13900000053");
		ShadowDialog.getLatestDialog().findViewById(com.cmcc.util.ResourceUtil.getId(host, "sso_upgraderemind_dg_ok_tv")).performClick();
		UpgradeUserActivity upgrade = open(host, UpgradeUserActivity.class);
		assertEquals("13900000053", ((android.widget.TextView) Sso.view(upgrade, "sso_upgrade_user_tv")).getText().toString());
	}

	@Test
	public void upgradePageTakesALoginResultWithoutTokenProcess() throws Exception {
		helper.unRegisterCallBacks();
		UpgradeUserActivity upgrade = Robolectric.buildActivity(UpgradeUserActivity.class).setup().get();
		upgrade.handleAsyncResult(new org.json.JSONObject("{\"result\":true}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(upgrade.isFinishing());
	}

	private String smsFor(final String phone, final String busiType) throws Exception {
		answer(l -> helper.getSmsCode(APP_ID, APP_KEY, phone, busiType, l));
		return SsoServer.smsCode(phone);
	}
}
