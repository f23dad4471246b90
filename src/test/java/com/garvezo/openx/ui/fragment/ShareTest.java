package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Details.root;
import static com.garvezo.openx.ui.fragment.Details.text;
import static com.garvezo.openx.ui.fragment.Details.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.ui.activity.GenericH5Activity;
import com.garvezo.openx.ui.activity.WBShareActivity;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubs.server.ContentWeb;

/** Sharing through the share panel to each channel, and the campaign report after a share from a campaign page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static void installed(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The share panel last shown: its grid of channels. */
	private static GridView panel() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourcesUtil.getId("gvShare"));
	}

	private static void tap(GridView grid, int channel) {
		View cell = grid.getAdapter().getView(channel, null, grid);
		cell.findViewById(ResourcesUtil.getId("shareIcon")).performClick();
		Details.idle();
	}

	@Test
	public void shareToEveryChannelAndReportCampaign() throws Exception {
		installed("com.tencent.mm", 0x21020001);
		installed("com.tencent.mobileqq", 1);
		int wx = WXAPIFactory.SENT.size(), qq = Tencent.SHARED.size(), wb = WeiboShareSDK.SHARED.size();
		Activity main = AppStart.next(AppStart.launch());
		String link = "http://share.example/h5/api/h5/" + LoginRegisterUtil.sAppId;

		// the side menu's share: chat, moments, QQ, QZone, Weibo
		view(root(main), "sideslide_share_container").performClick();
		GridView grid = panel();
		assertEquals(5, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			tap(grid, i);
		}
		SendMessageToWX.Req chat = WXAPIFactory.SENT.get(wx);
		SendMessageToWX.Req moments = WXAPIFactory.SENT.get(wx + 1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(link, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
		assertEquals("qq", Tencent.SHARED.get(qq).getString("target"));
		assertEquals(link, Tencent.SHARED.get(qq).getString("targetUrl"));
		assertEquals("qzone", Tencent.SHARED.get(qq + 1).getString("target"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		tap(grid, 4);
		Activity weibo = Robolectric.buildActivity(WBShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Details.idle();
		assertEquals(link, ((WebpageObject) WeiboShareSDK.SHARED.get(wb).message.mediaObject).actionUrl);
		assertEquals(ResourcesUtil.getRString("share_success"), ShadowToast.getTextOfLatestToast());

		// a campaign page: its share link carries the sharer, and a completed QQ share is reported
		Activity page = Details.page("web", "分享有礼");
		text(root(page), "分享有礼").performClick();
		GenericH5Activity web = Robolectric.buildActivity(GenericH5Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		int before = ContentWeb.RECEIVED.size();
		view(root(web), "btnH5Share").performClick();
		tap(panel(), 2);
		Bundle shared = Tencent.SHARED.get(Tencent.SHARED.size() - 1);
		assertTrue(shared.getString("targetUrl"), shared.getString("targetUrl").startsWith("http://share.example/h5/campaign7&fromId="));
		Details.waitFor(() -> ContentWeb.RECEIVED.size() > before);
		Map<String, String> report = ContentWeb.RECEIVED.get(before);
		assertEquals("executeCampaign", report.get("path"));
	}

	@Test
	public void qqShareGoesOutWhenTheStorageRootTakesNoFile() throws Exception {
		installed("com.tencent.mm", 0x21020001);
		installed("com.tencent.mobileqq", 1);
		int qq = Tencent.SHARED.size();
		Activity main = AppStart.next(AppStart.launch());
		// the storage root is mounted but takes no file (as on Android 11 and later): a plain file stands for it
		File storage = File.createTempFile("storage", ".root");
		String state = Environment.getExternalStorageState();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		try {
			view(root(main), "sideslide_share_container").performClick();
			tap(panel(), 2);
			assertEquals("qq", Tencent.SHARED.get(qq).getString("target"));
		} finally {
			ShadowEnvironment.setExternalStorageState(state); // later tests keep their storage
			storage.delete();
		}
	}
}
