package com.garvezo.openx.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garvezo.openx.eventEntity.DownloadEvent;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.util.DataFieldUtil;
import com.plugin.dmr.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

import java.io.File;

import stubs.server.StubServer;

/** The push poll on unlocking and its tap, and the update check the Wi-Fi receiver makes. */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTest {

	/** PushService listens for the unlock; the fetched message becomes a notification opening MainActivity with its item. */
	@Test
	public void unlockShowsPushMessage() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (long end = System.currentTimeMillis() + 15000; shown == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			shown = shadowOf(nm).getNotification(17);
		}
		assertNotNull("no push notification", shown);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("jumpType"));
		DataFieldUtil.Item item = (DataFieldUtil.Item) open.getSerializableExtra("item");
		// MainActivity reads the pushed content under these names
		assertEquals("1001", item.getValue("contentid"));
		assertEquals("2001", item.getValue("packageId"));

		// the tap opens the home screen, which opens the pushed game
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		Intent detail = shadowOf(main).getNextStartedActivity();
		while (detail.getComponent() == null) { // the storage permission request comes first
			detail = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(GenericActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("GameDetail", ((Action) detail.getSerializableExtra("EXTRA_ACTION")).getType());
	}

	/** The server's newer client comes back with its package address and what it brings. */
	@Test
	public void checkVersionFindsNewerClient() throws Exception {
		StubServer.start();
		ClientInfo info = NetManager.getLastestClientInfo(RuntimeEnvironment.getApplication());
		assertEquals("9.9.0", info.getVersion());
		assertTrue(info.getUpdateUrl().endsWith("/openx-9.9.0.apk"));
		assertEquals(2, info.getIntroductionList().size());
	}

	/** The client update finished downloading (About's download posts it): the home screen hands the package to the installer. */
	@Test
	public void finishedUpdateGoesToTheInstaller() throws Exception {
		StubServer.start();
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "openx-9.9.0.apk");
		assertTrue(apk.createNewFile() || apk.isFile());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EventBus.getDefault().post(new DownloadEvent(apk.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
			install = shadowOf(main).getNextStartedActivity();
		}
		assertNotNull("package not handed to the installer", install);
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	/** Wi-Fi coming after mobile data: the newer client is queued for download. */
	@Test
	public void wifiAfterMobileDataQueuesUpdate() throws Exception {
		StubServer.start();
		final Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& DownloadManager.Default(app).queryDownloadTaskByDownloadId("openx-9.9.0") == null; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("update not queued", DownloadManager.Default(app).queryDownloadTaskByDownloadId("openx-9.9.0"));
	}

	/** A connectivity change on a phone without Wi-Fi hardware (no Wi-Fi network info) is ignored. */
	@Test
	public void connectivityChangeWithoutWifiInfo() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
