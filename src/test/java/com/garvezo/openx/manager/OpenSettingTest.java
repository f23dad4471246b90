package com.garvezo.openx.manager;

import static org.junit.Assert.assertEquals;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.plugin.dmr.DownloadManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download folder announced at start (or chosen later) is kept and applied, and announced once more only. */
@RunWith(RobolectricTestRunner.class)
public class OpenSettingTest {

	/** Counts the announcements; stops an endless echo (after 5) so that the test can report it. */
	public static class Counter {
		int announced;

		public void onEvent(DownloadPathEvent event) {
			if (++announced > 5) {
				EventBus.getDefault().unregister(((EmagApplication) RuntimeEnvironment.getApplication()).getOpenSettings());
			}
		}
	}

	@Test
	public void announcedFolderIsKeptAndAppliedWithoutEchoingForever() {
		final EmagApplication app = (EmagApplication) RuntimeEnvironment.getApplication();
		Counter counter = new Counter();
		EventBus.getDefault().register(counter);
		String folder = app.getExternalFilesDir(null) + "/migu";
		EventBus.getDefault().post(new DownloadPathEvent(folder));
		EventBus.getDefault().unregister(counter);

		assertEquals(folder, app.getOpenSettings().getDownloadDir());
		assertEquals(folder, DownloadManager.Default(app).getStoragePath());
		// the announcement, then OpenSetting's own when it keeps the new folder
		assertEquals(2, counter.announced);

		// the next start applies the kept folder
		DownloadManager.Default(app).setStoragePath(null);
		OpenSetting next = new OpenSetting(app);
		next.init();
		next.destroy();
		assertEquals(folder, DownloadManager.Default(app).getStoragePath());
	}
}
