package com.garvezo.openx.account;

import static com.garvezo.openx.account.Accounts.click;
import static com.garvezo.openx.account.Accounts.root;
import static com.garvezo.openx.account.Accounts.text;
import static com.garvezo.openx.account.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.cmcc.migusso.Sso;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.fragment.MineFragment;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal centre's settings, version info and online service, About, and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static String opened(FragmentActivity from) {
		return ((Action) shadowOf(from).getNextStartedActivity().getSerializableExtra(GenericActivity.EXTRA_ACTION)).getType();
	}

	@Test
	public void settingsVersionServiceAboutAgreement() throws Exception {
		Accounts.reset();
		Sso.start();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		Accounts.signIn(host, "13800000002");
		View mine = root(host);

		// settings: the delete-after-install switch is stored, its rows open their screens, logging out
		click(mine, "mine_setting");
		GenericActivity settings = Accounts.follow(host, GenericActivity.class);
		View set = root(settings);
		CheckBox autoDel = view(set, "install_checker");
		autoDel.performClick();
		assertEquals("1", DataStore.getInternalData(settings, DataStore.SWITCH_TYPE_AUTO_DEL));
		((View) Accounts.find(set, "更新内容").getParent()).performClick();
		assertEquals("versionInfo", opened(settings));
		((View) Accounts.find(set, "问卷调查").getParent()).performClick();
		assertEquals("questionnaire", opened(settings));
		assertEquals(View.VISIBLE, view(set, "cancel_account_layout").getVisibility());
		click(set, "logout");
		assertEquals(View.GONE, view(set, "cancel_account_layout").getVisibility());
		Accounts.waitFor(() -> LoginRegisterUtil.getUser() == null);
		Accounts.signIn(host, "13800000002");

		// version info names this version
		click(mine, "mine_version_info");
		GenericActivity version = Accounts.follow(host, GenericActivity.class);
		assertEquals("咪咕娱乐V" + OpenUtil.getAppVersion(version), text(root(version), "tvShowVersionName"));

		// online service: the service page for the signed-in number
		click(mine, "mine_server");
		GenericActivity service = Accounts.follow(host, GenericActivity.class);
		WebView page = view(root(service), "wv_sevice_online");
		assertEquals("http://share.example/h5/service/online?msisdn=13800000002", shadowOf(page).getLastLoadedUrl());

		// About shows the version and opens the feedback box
		GenericActivity about = Accounts.open("about", null, 1);
		assertEquals(OpenUtil.getAppVersion(about), text(root(about), "about_show_version"));
		click(root(about), "about_suggest_container");
		assertEquals("suggest", opened(about));

		// registration's user agreement
		GenericActivity register = Accounts.open("user_register", null, 0);
		click(root(register), "tv_user_agree");
		GenericActivity agreement = Accounts.follow(register, GenericActivity.class);
		assertTrue(text(root(agreement), "useagreement").startsWith("使用本应用即表示您同意"));
	}
}
