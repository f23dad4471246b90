package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.view.UpdateDialog;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update from About: the newer client is offered, its package downloads and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void aboutOffersDownloadsAndInstallsUpdate() throws Exception {
		Activity main = AppStart.next(AppStart.launch());
		Details.view(root(main), "sideslide_about_container").performClick();
		Activity about = AppStart.next(main);
		Details.view(root(about), "about_update_container").performClick();
		Details.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("update_dialog_upgrade")) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		// what the new version brings, as the server lists it
		assertTrue(Details.text(offer.getWindow().getDecorView(), "· 新增意见反馈与问卷") instanceof TextView);

		offer.findViewById(ResourcesUtil.getId("update_dialog_upgrade")).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] install = new Intent[1];
		Details.waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith(".apk"));
	}

	/** Unless the user switched it off, the home page checks for a newer client by itself and offers it. */
	@Test
	public void homePageOffersTheNewerClientByItself() throws Exception {
		Activity splash = AppStart.launch();
		DataStore.removeInternalData(RuntimeEnvironment.getApplication(), DataStore.SWITCH_TYPE_UPDATE);
		Details.view(root(AppStart.next(splash)), "userGuide").performClick();
		Details.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "· 新增意见反馈与问卷") != null);
	}

	/** No answer from the version check: the manual check says there is nothing new instead of failing. */
	@Test
	public void noClientInfoMeansNoUpdate() throws Exception {
		Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		new UpdateDialog(host).checkClientUpdate(host, null, true);
		assertEquals(ResourcesUtil.getRString("version_no_update"), ShadowToast.getTextOfLatestToast());
	}

	/** An unfinished update download that fails when it resumes (the server no longer has the package) gives the update button back. */
	@Test
	public void failedResumedDownloadOffersUpdateAgain() throws Exception {
		Details.reset();
		String url = "http://203.0.113.10:8081/appInterface/web/gone.apk";
		ClientInfo info = new ClientInfo();
		info.setId("client-gone");
		info.setVersion("9.9.9");
		info.setUpdateType("1");
		info.setIsForced("0");
		info.setUpdateUrl(url);
		// what an earlier, interrupted attempt left
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.dlDownloadId = "client-gone";
		task.dlUri = url;
		task.dlMimetype = "mime_type_apk";
		task.dlStatus = "193";
		task.dlDestination = File.createTempFile("client-gone", ".apk").getAbsolutePath();
		task.dlTotalBytes = 1000;
		DAOHelper.Default(RuntimeEnvironment.getApplication()).insertDownloadTaskInfo(task);
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			new UpdateDialog(host).checkClientUpdate(host, info, true);
			final View update = ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("update_dialog_upgrade"));
			assertEquals(View.GONE, update.getVisibility());
			Details.waitFor(() -> update.getVisibility() == View.VISIBLE);
		} finally {
			DAOHelper.Default(RuntimeEnvironment.getApplication()).deleteTaskInfo(task);
		}
	}
}
