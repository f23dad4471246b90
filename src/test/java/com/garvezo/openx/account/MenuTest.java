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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cmcc.migusso.Sso;
import com.garvezo.openx.AppStart;
import com.garvezo.openx.bean.UserInfo;
import com.garvezo.openx.callback.AutoLoginCallback;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.entity.LocalUserInfo;
import com.garvezo.openx.ui.fragment.MineFragment;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.garvezo.openx.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's side menu from the app's start: auto-login, login from the menu, logout; open screens follow. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
		Sso.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("guidePref", Context.MODE_PRIVATE).edit().putBoolean("firstInit", false).commit();
		// the saved user lives in a file store outside the app's sandbox folders
		UserUtil.removeUserFromSP(app);
	}

	/** The login screen the menu opened (the start may ask for the storage permission first). */
	private static LoginActivity loginFrom(Activity main) {
		Intent next;
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
				return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			}
		}
		throw new AssertionError("login not opened");
	}

	private static Activity start() throws Exception {
		return AppStart.next(AppStart.launch());
	}

	@Test
	public void autoLoginAtStartWithTheSavedSsoAccount() throws Exception {
		// a one-tap sign-in saved the user without phone and password: the start signs in by the SDK's own token
		LocalUserInfo saved = new LocalUserInfo();
		saved.setMsisdn("13800000002");
		saved.setPassid(stubs.server.ContentAccount.passid("13800000002"));
		UserUtil.saveUserToSP(app, saved);
		SharedPreferencesUtil.saveAutoLogin(app, true);
		final Activity main = start();
		assertEquals("13800000002", LoginRegisterUtil.getMsisdn());
		// the real SDK's app-signature check refuses the token login: the menu offers login again
		waitFor(() -> "去登录".equals(text(root(main), "sideslip_login_out_text")));

		// behind the check: the SDK's answer to that token login, and the app's steps after it
		final String[] result = new String[1];
		LoginRegisterUtil.parseJson(app, Accounts.token("13800000002"), new AutoLoginCallback() {
			@Override
			public void onSuccess(UserInfo info) {
				result[0] = info.getPackageName();
			}

			@Override
			public void onFailure(String msg) {
				result[0] = "refused";
			}
		});
		assertEquals("白银会员套餐", result[0]);
		waitFor(() -> "退出登录".equals(text(root(main), "sideslip_login_out_text")));
		assertEquals("13800000002", text(root(main), "slideslip_title"));
		waitFor(() -> UserUtil.getUserFromSP(app).getUsessionId() != null);
		assertEquals("", UserUtil.getUserFromSP(app).getPhonePwd());
	}

	@Test
	public void menuLoginAndLogoutReachTheOpenScreens() throws Exception {
		final Activity main = start();
		waitFor(() -> "去登录".equals(text(root(main), "sideslip_login_out_text")));
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		final View mine = root(other);

		click(root(main), "sideslip_login_out");
		final LoginActivity login = loginFrom(main);
		Accounts.signedInSdk(login);
		type(root(login), "edittext_user", "13800000001");
		type(root(login), "edittext_pw", "secret_88");
		click(root(login), "btn_go_login");
		waitFor(() -> login.isFinishing());
		Accounts.idle();
		assertEquals("13800000001", text(root(main), "slideslip_title"));
		assertEquals("退出登录", text(root(main), "sideslip_login_out_text"));
		assertEquals("13800000001", text(mine, "mine_login_title"));

		click(root(main), "sideslip_login_out");
		Accounts.find(Accounts.dialog(), "退出").performClick();
		waitFor(() -> LoginRegisterUtil.getUser() == null && view(mine, "current_account_layout").getVisibility() == View.VISIBLE);
		assertEquals("去登录", text(root(main), "sideslip_login_out_text"));
		assertEquals(View.GONE, view(root(main), "slideslip_title").getVisibility());
		assertEquals(View.VISIBLE, view(mine, "current_account_layout").getVisibility());
		assertNull(UserUtil.getUserFromSP(app));
		assertFalse(SharedPreferencesUtil.getAutoLogin(app));
	}
}
