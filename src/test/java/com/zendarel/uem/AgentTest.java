package com.zendarel.uem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garvezo.openx.AppStart;
import com.zendarel.uem.storage.EventStore;
import com.zendarel.uem.upload.UploadScheduler;
import com.zendarel.uem.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.AnalyticsServer;

/** The analytics agent as MainActivity starts it: events from the receivers, uploaded in a report. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {

	@Test
	public void eventsOfTheReceiversReachTheAnalyticsServerUnderTheAppKey() throws Exception {
		AppStart.next(AppStart.launch());
		final Application app = RuntimeEnvironment.getApplication();
		AnalyticsServer.RECEIVED.clear();
		Uri self = Uri.fromParts("package", app.getPackageName(), null);
		AppStart.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, self));
		AppStart.deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, self));
		for (int i = 0; i < 3; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		}
		AppStart.waitFor(() -> EventStore.getInstance(app).getCount() == 5);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

		AppStart.waitFor(() -> !AnalyticsServer.RECEIVED.isEmpty() && PreferenceStore.getUploadStatus() == 0);
		Map<String, String> upload = AnalyticsServer.RECEIVED.get(0);
		assertEquals("YOUR_AGENT_APP_KEY", upload.get("appKey"));
		assertEquals("1.0.1", upload.get("version"));
		String report = upload.get("data");
		assertTrue(report, report.contains("\"key\":\"" + app.getPackageName() + "\",\"value\":\"\",\"type\":\"close\""));
		assertTrue(report, report.contains("\"time\":\"2\""));
		assertEquals(0, EventStore.getInstance(app).getCount());
		assertEquals("", PreferenceStore.getCachedReport());
		assertEquals(0, PreferenceStore.getFailedCount());
	}

	@Test
	public void anUploadWithNothingToReportDoesNotBlockTheNextOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceStore.init(app);
		EventStore.getInstance(app).takeAll();
		PreferenceStore.setCachedReport("");
		UploadScheduler.upload(app);
		assertEquals(1, PreferenceStore.getUploadStatus());
		AppStart.waitFor(() -> PreferenceStore.getUploadStatus() == 0);
	}
}
