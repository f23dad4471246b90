package com.cmcc.migusso.sdk.ui;

import static com.cmcc.migusso.Sso.APP_ID;
import static com.cmcc.migusso.Sso.APP_KEY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.cmcc.migusso.Sso;
import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.zendarel.g.fun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The other, code-built login page: a refused login shows its reason inline; the register link opens the register page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

	@Test
	public void refusedLoginShowsTheReasonAndRegisterLinkOpensRegistration() throws Exception {
		Sso.start();
		MiguUI.getInstance().setAppid(APP_ID);
		MiguUI.getInstance().setAppkey(APP_KEY);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.iv_back)).setText("13800000001");
		((TextView) login.findViewById(R.id.title)).setText("secret_88");
		login.findViewById(R.id.share).performClick();
		Sso.waitFor(() -> Sso.byText(login.getWindow().getDecorView(), "应用签名校验失败") != null);
		login.findViewById(R.id.myscrollview).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
