package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.FrameLayout;

import com.garvezo.openx.bean.CustomizePageInfo;
import com.garvezo.openx.loader.CustomContentLoader;
import com.garvezo.openx.manager.LoadPageInfoManager;
import com.garvezo.openx.ui.entity.LoadedPageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** load_pageinfo: a page whose stamp is current is built from the stored template; a stale one is replaced. */
@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

	private static final String STORED = "<template><body><element type=\"text\" text=\"stored page\"/></body></template>";

	@Test
	public void currentStampUsesStoredTemplateAndStaleStampStoresTheNewOne() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the store outlives a test (SubPageTest may have stored "plain" first): a stale stamp makes a fresh start
		LoadedPageInfo old = LoadPageInfoManager.getPageInfo("plain");
		if (old != null) {
			old.setPublishStamp("0");
			LoadPageInfoManager.updatePageInfoStamp(old);
		}
		new CustomContentLoader(app, "plain", "").fetchCustomPageContent(app);
		LoadedPageInfo stored = LoadPageInfoManager.getPageInfo("plain");
		assertEquals("20240601080000", stored.getPublishStamp());

		stored.setPageBody(STORED);
		LoadPageInfoManager.updatePageInfoBody(stored);
		assertNotNull(Pages.findText(render(app), "stored page"));

		stored.setPublishStamp("1");
		LoadPageInfoManager.updatePageInfoBody(stored);
		assertNotNull(Pages.findText(render(app), "plain page"));
		assertEquals("20240601080000", LoadPageInfoManager.getPageInfo("plain").getPublishStamp());
	}

	private static FrameLayout render(Application app) throws Exception {
		CustomizePageInfo info = new CustomContentLoader(app, "plain", "").fetchCustomPageContent(app);
		FrameLayout frame = new FrameLayout(app);
		frame.addView(info.getLayoutParser().getFinalView(app, frame));
		return frame;
	}
}
