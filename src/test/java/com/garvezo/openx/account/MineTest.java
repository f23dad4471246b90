package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.type;
import static com.garvezo.openx.account.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.concurrent.Callable;

import com.cmcc.migusso.Sso;
import com.garvezo.openx.AppStart;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.ui.fragment.MineFragment;
import com.garvezo.openx.util.LoginRegisterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The personal centre (the home page's "local:my" tab): its header follows the login, its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() throws Exception {
		Accounts.reset();
	}

	@Test
	public void headerFollowsTheLoginAndEntriesOpenTheirScreens() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		View mine = host.getWindow().getDecorView();
		assertEquals(View.VISIBLE, view(mine, "current_account_layout").getVisibility());
		click(mine, "tv_mine_login");
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		Accounts.signIn(host, "13800000002");
		cn.emagsoftware.ui.GenericActivity.sendRefresh(host, "loginStateChanged", null);
		Accounts.idle();
		assertEquals("13800000002", text(mine, "mine_login_title"));
		assertEquals("您当前已开通白银会员套餐", text(mine, "mine_login_content"));
		assertEquals(View.GONE, view(mine, "current_account_layout").getVisibility());

		click(mine, "mine_order_record");
		Intent orders = shadowOf(host).getNextStartedActivity();
		assertEquals("order", ((Action) orders.getSerializableExtra(GenericActivity.EXTRA_ACTION)).getType());
		assertEquals("订购查询", orders.getStringExtra(GenericActivity.EXTRA_TITLE_NAME));
		click(mine, "mine_package_free_opening");
		assertEquals("memberDetail", ((Action) shadowOf(host).getNextStartedActivity()
				.getSerializableExtra(GenericActivity.EXTRA_ACTION)).getType());
	}

	@Test
	public void signInAndOutWithTheMineTabOpenOnTheHomeScreen() throws Exception {
		Sso.start();
		final Activity main = AppStart.main();
		openMineTab(main);
		click(root(main), "tv_mine_login");
		final LoginActivity login = (LoginActivity) AppStart.next(main);
		Accounts.signedInSdk(login);
		type(root(login), "edittext_user", "13800000002");
		type(root(login), "edittext_pw", "secret_88");
		click(root(login), "btn_go_login");
		Accounts.waitFor(() -> login.isFinishing());
		// the page is built again: the tab opens anew
		openMineTabUntil(main, () -> "13800000002".equals(text(root(main), "mine_login_title")));
		assertEquals("您当前已开通白银会员套餐", text(root(main), "mine_login_content"));

		click(root(main), "sideslip_login_out");
		Accounts.find(Accounts.dialog(), "退出").performClick();
		Accounts.waitFor(() -> LoginRegisterUtil.getUser() == null);
		openMineTabUntil(main, () -> "登录后享受更多服务".equals(text(root(main), "mine_login_content")));
		assertEquals("您还未登录", text(root(main), "tv_welcome"));
	}

	private static void openMineTab(Activity main) throws Exception {
		openMineTabUntil(main, () -> true);
	}

	/** Taps the "我的" tab whenever it is not open (the page may be built again meanwhile) until cond holds. */
	private static void openMineTabUntil(Activity main, Callable<Boolean> cond) throws Exception {
		Accounts.waitFor(() -> {
			if (view(root(main), "tv_mine_login") == null) {
				AppStart.tap((View) Accounts.find(root(main), "我的").getParent());
				return false;
			}
			return cond.call();
		});
	}

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		// the start fetches the server's config (help and version pages)
		com.garvezo.openx.AppStart.next(com.garvezo.openx.AppStart.launch());
		Accounts.signIn(RuntimeEnvironment.getApplication(), "13800000002");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		View mine = host.getWindow().getDecorView();
		String[][] entries = { { "mine_download", "DownloadManagerFragment" }, { "mine_setting", "SettingFragment" },
				{ "mine_help", "CustomWebFragment" }, { "mine_nps", "CustomWebFragment" }, { "mine_feedback", "QuestionnaireFragment" },
				{ "mine_server", "OnlineServiceFragment" }, { "mine_version_info", "VersionInfoFragment" },
				{ "mine_headpic", "UserIconSettingFragment" }, { "mine_collection", "CollectionActivity" },
				{ "mine_history", "HistoryActivity" } };
		for (String[] entry : entries) {
			click(mine, entry[0]);
			Intent next = shadowOf(host).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			Object shown = screen instanceof GenericActivity
					? ((GenericActivity) screen).getSupportFragmentManager().findFragmentByTag("CONTENT") : screen;
			assertEquals(entry[0], entry[1], shown.getClass().getSimpleName());
		}
		click(mine, "mine_check_update");
		// the server offers a newer version
		Accounts.waitFor(() -> Accounts.dialog() != null && view(Accounts.dialog(), "update_dialog_upgrade") != null);
	}
}
