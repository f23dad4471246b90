package com.cmcc.migusso.sdk.auth;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcc.migusso.Sso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.SsoServer;

/**
 * AuthnHelper's calls as the app makes them, from behind the app-signature check (a test-only app
 * registration), against the stand-in sign-in server. Logins end at the reply check of the native
 * key library, whose stand-in verifies nothing (103117).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthnHelperTest {

	private Application app;
	private AuthnHelper helper;

	@Before
	public void setUp() throws Exception {
		app = Sso.start();
		Sso.registerApp(app);
		helper = new AuthnHelper(app);
	}

	private int code(Sso.Call call) throws Exception {
		return answer(call).getInt("resultCode");
	}

	private String sms(final String phone, final String busiType) throws Exception {
		assertEquals(102000, code(l -> helper.getSmsCode(APP_ID, APP_KEY, phone, busiType, l)));
		return SsoServer.smsCode(phone);
	}

	private void register(final String phone, final String password) throws Exception {
		final String sms = sms(phone, "1");
		assertEquals(102000, code(l -> helper.registerUser(APP_ID, APP_KEY, phone, password, sms, l)));
	}

	@Test
	public void registerThenPasswordLogin() throws Exception {
		register("13900000001", "secret_88");
		assertEquals(103117, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000001", "secret_88", l)));
		assertEquals(103105, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000001", "wrong_88", l)));
	}

	@Test
	public void smsCodeLogin() throws Exception {
		final String sms = sms("13900000002", "3");
		JSONObject wrong = answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 3, "13900000002", "000000".equals(sms) ? "111111" : "000000", l));
		assertEquals(103108, wrong.getInt("resultCode"));
		assertEquals("短信验证码错误", wrong.getString("resultString"));
		assertEquals(103117, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 3, "13900000002", sms, l)));
	}

	@Test
	public void oneTapLoginWithoutCarrierAsksForManualLogin() throws Exception {
		assertEquals(102201, code(l -> helper.getAccessToken(APP_ID, APP_KEY, "", "default", l)));
	}

	@Test
	public void resetPassword() throws Exception {
		register("13900000003", "secret_88");
		final String sms = sms("13900000003", "2");
		assertEquals(102000, code(l -> helper.resetPassword(APP_ID, APP_KEY, "13900000003", "newpass_9", sms, l)));
		assertEquals(103105, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000003", "secret_88", l)));
		assertEquals(103117, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000003", "newpass_9", l)));
	}

	@Test
	public void changePassword() throws Exception {
		register("13900000004", "secret_88");
		assertEquals(103213, code(l -> helper.changePassword(APP_ID, APP_KEY, "13900000004", "wrong_88", "newpass_9", l)));
		assertEquals(102000, code(l -> helper.changePassword(APP_ID, APP_KEY, "13900000004", "secret_88", "newpass_9", l)));
	}

	@Test
	public void nicknameAndUserInfo() throws Exception {
		register("13900000005", "secret_88");
		assertEquals(102000, code(l -> helper.changeNickName(APP_ID, APP_KEY, "13900000005", "小明", l)));
		JSONObject info = answer(l -> helper.queryUserInfo(APP_ID, APP_KEY, "13900000005", l));
		assertEquals(102000, info.getInt("resultCode"));
		assertEquals("小明", info.getString("nickname"));
		// the number comes back encrypted for the native key library's private key, which the stand-in lacks
		assertFalse(info.has("msisdn"));
	}

	@Test
	public void verifyOldPhoneBindNewPhoneAndUploadAvatar() throws Exception {
		register("13900000006", "secret_88");
		final String old = sms("13900000006", "7");
		assertEquals(102000, code(l -> helper.verifyOldPhone(APP_ID, APP_KEY, "13900000006", old, l)));
		final String bind = sms("13900000016", "6");
		assertEquals(102000, code(l -> helper.bindNewPhone(APP_ID, APP_KEY, "13900000006", "13900000016", bind, l)));
		assertEquals(103117, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13900000016", "secret_88", l)));
		final File image = new File(app.getCacheDir(), "a.jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		out.close();
		assertEquals(102000, code(l -> helper.upLoadAvatar(APP_ID, APP_KEY, "13900000016", image.getPath(), l)));
		assertTrue(answer(l -> helper.queryUserInfo(APP_ID, APP_KEY, "13900000016", l)).getString("avatar").contains("/client/avatar/"));
	}

	@Test
	public void thirdPartyLoginAndUpgrade() throws Exception {
		assertEquals(103117, code(l -> helper.getAccessTokenByThirdLogin(APP_ID, APP_KEY, "qq-openid-7", "1", "QQ用户", "", l)));
		assertEquals(102000, code(l -> helper.upgradeUser(APP_ID, APP_KEY, "qq-openid-7", "secret_88", l)));
		assertEquals(103117, code(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "qq-openid-7", "secret_88", l)));
	}

	@Test
	public void visitorId() throws Exception {
		JSONObject first = answer(l -> helper.getVisitorId(APP_ID, APP_KEY, l));
		assertEquals(102000, first.getInt("resultCode"));
		assertEquals(first.getString("deviceid"), answer(l -> helper.getVisitorId(APP_ID, APP_KEY, l)).getString("deviceid"));
	}
}
