package com.cmcc.migusso.sdk.auth;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static com.cmcc.migusso.Sso.answer;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cmcc.migusso.Sso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app-signature check (command 2) in front of every checked call, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureCheckTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Sso.start();
	}

	@Test
	public void passwordLoginIsRefusedByTheAppCheck() throws Exception {
		final AuthnHelper helper = new AuthnHelper(app);
		JSONObject result = answer(l -> helper.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13800000001", "secret_88", l));
		assertEquals(102202, result.getInt("resultCode"));
		assertEquals("应用签名校验失败", result.getString("resultString"));
		// the refused check leaves the helper free: the next call is checked again, not refused as busy
		assertEquals(102202, answer(l -> helper.getSmsCode(APP_ID, APP_KEY, "13800000001", "3", l)).getInt("resultCode"));
	}
}
