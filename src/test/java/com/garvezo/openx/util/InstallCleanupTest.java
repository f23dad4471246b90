package com.garvezo.openx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.garvezo.openx.AppStart;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.emagsoftware.ui.GenericActivity;

/** Install cleanup (MyBootReceiver): an installed game's downloaded APK goes when the setting asks for it. */
@RunWith(RobolectricTestRunner.class)
public class InstallCleanupTest {

	@Test
	public void installDeletesDownloadedApkWhenAutoDeleteIsOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> refreshed = new ArrayList<String>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshed.add(intent.getStringExtra(GenericActivity.EXTRA_REFRESH_TYPE));
			}
		}, new IntentFilter(GenericActivity.ACTION_REFRESH));
		File apk = downloaded(app, "com.example.runner");
		File other = downloaded(app, "com.example.chess");

		DataStore.setInternalData(app, DataStore.SWITCH_TYPE_AUTO_DEL, "1");
		installed("com.example.runner");
		assertFalse(apk.exists());
		assertTrue(other.exists());
		assertEquals("[SearchMainFragment, notify]", refreshed.toString());

		DataStore.setInternalData(app, DataStore.SWITCH_TYPE_AUTO_DEL, "0");
		installed("com.example.chess");
		assertTrue(other.exists());
	}

	/** A finished game download, its description the game's package, as the download table keeps it. */
	private static File downloaded(Context context, String packageName) throws Exception {
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.dlDownloadId = packageName;
		task.dlDescription = packageName;
		task.dlStatus = "200";
		File file = File.createTempFile(packageName, ".apk");
		task.dlDestination = file.getAbsolutePath();
		DAOHelper.Default(context).insertDownloadTaskInfo(task);
		return file;
	}

	/** The system's broadcast after a package is installed. */
	private static void installed(String packageName) throws Exception {
		AppStart.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
	}
}
