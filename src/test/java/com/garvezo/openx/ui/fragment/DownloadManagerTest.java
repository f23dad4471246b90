package com.garvezo.openx.ui.fragment;

import static com.garvezo.openx.ui.fragment.Lists.find;
import static com.garvezo.openx.ui.fragment.Lists.root;
import static com.garvezo.openx.ui.fragment.Lists.view;
import static com.garvezo.openx.ui.fragment.Lists.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.StorageList;
import com.garvezo.openx.parse.customview.DownloadButton;
import com.garvezo.openx.parse.customview.StarFloatImageView;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.MyDownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ContentLists;

/** The download manager from the personal centre: groups, progress and speed, pause, resume, open, delete, clear. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	@Before
	public void setUp() throws Exception {
		Lists.reset();
	}

	/** The row of the list showing this title. */
	private static View row(View list, String title) {
		View v = find(list, title);
		while (v != null && v.findViewById(ResourcesUtil.getId("download_action_button")) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static DownloadTaskInfo task(String id) {
		return DownloadManager.Default(RuntimeEnvironment.getApplication()).queryDownloadTaskByDownloadId(id);
	}

	private static GenericActivity openFromMine() {
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		view(root(home), "mine_download").performClick();
		return Lists.follow(home, GenericActivity.class);
	}

	/** A finished download of the type, as the table keeps one (its file present). */
	private static void finished(String contentId, String type, String title) throws Exception {
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.dlDownloadId = contentId;
		task.dlObligate_2 = contentId;
		task.dlMimetype = type;
		task.dlTitle = title;
		task.dlStatus = "200";
		java.io.File file = java.io.File.createTempFile(contentId, ".dat");
		task.dlDestination = file.getAbsolutePath();
		task.dlTotalBytes = task.dlCurrentBytes = file.length();
		DAOHelper.Default(RuntimeEnvironment.getApplication()).insertDownloadTaskInfo(task);
	}

	@Test
	public void finishedBookAndComicRowsOpenTheirDetailScreens() throws Exception {
		finished("500101", DownloadManager.MIME_TYPE_BOOK, "山城旧事");
		finished("410101", DownloadManager.MIME_TYPE_CARTOON, "纸鹤少年");
		GenericActivity manager = openFromMine();
		final View list = view(root(manager), "size_ordered_list");
		waitFor(() -> row(list, "山城旧事") != null && row(list, "纸鹤少年") != null);
		String[][] rows = { { "山城旧事", "read_detail", "共3章" }, { "纸鹤少年", "Cartoon_Detail", "第1话 起飞" } };
		for (String[] r : rows) {
			view(row(list, r[0]), "download_action_button").performClick();
			final GenericActivity detail = Lists.follow(manager, GenericActivity.class);
			assertEquals(r[1], ((com.garvezo.openx.resource.Action) detail.getIntent().getSerializableExtra("EXTRA_ACTION")).getType());
			waitFor(() -> Reading.text(root(detail), r[2]) != null);
		}
	}

	/** A listener that only lets the download run. */
	private static MyDownloadListener quiet(String tag) {
		return new MyDownloadListener(tag) {
			public void onError(int errorCode) {
			}

			public void onStop() {
			}

			public void onFinish(String filePath) {
			}

			public void onPending() {
			}

			public void onRunning() {
			}

			public void onProgress(long cur, long total) {
			}
		};
	}

	/** The number the home page's download icon shows. */
	private static int badge(View icon) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(icon, "mNumberView"), "mNumber");
	}

	@Test
	public void theHomePagesDownloadIconCountsTheUnfinishedDownloads() throws Exception {
		finished("500101", DownloadManager.MIME_TYPE_BOOK, "山城旧事");
		// the app starts with the first volume's download folder already there (as after a reinstall)
		new java.io.File(new StorageList(RuntimeEnvironment.getApplication()).getVolumePaths()[0], "migu").mkdirs();
		AppStart.next(AppStart.launch());
		android.app.Activity home = Details.page("home", "热门推荐");
		final StarFloatImageView icon = Details.all(root(home), StarFloatImageView.class).get(0);
		assertEquals(0, badge(icon));

		// the companion app from a page's download button (local:downloadBtn)
		ContentLists.slicePauseMs = 400;
		DownloadButton zone = new DownloadButton(home);
		zone.setDownloadInfo(null, new SimpleDownlManager.DownloadInfo("miguzone", "miguzone", "http://203.0.113.10/data/miguhui1.0_online_hd_log_300000100001.apk",
				"10", "cn.migu.miguhui", "咪咕Zone", null, new SimpleDownlManager(home, null)), -1);
		home.addContentView(zone, new android.view.ViewGroup.LayoutParams(100, 50));
		zone.performClick();
		waitFor(() -> badge(icon) == 1);
		ContentLists.slicePauseMs = 0;
		waitFor(() -> task("miguzone").isSuccess() && badge(icon) == 0);
	}

	@Test
	public void groupsShowsProgressPausesResumesOpensDeletesAndClears() throws Exception {
		// the companion app from the search screen, slowed so it is caught running
		ContentLists.slicePauseMs = 400;
		GenericActivity search = Lists.open(GenericActivity.class, "search", null);
		final Button zone = view(root(search), "search_result_download_btn");
		assertEquals("下载", zone.getText().toString());
		zone.performClick();
		assertEquals("下载中", zone.getText().toString());
		// a song, as the song screen downloads one
		Request song = new Request();
		song.rqDownloadId = "200101";
		song.rqUrl = "http://203.0.113.10:8081/appInterface/res/tone.wav";
		song.rqMiniType = DownloadManager.MIME_TYPE_AUDIO;
		song.rqTitle = "晚风";
		DownloadManager.Default(RuntimeEnvironment.getApplication()).start(song, quiet("song"));
		waitFor(() -> task("200101") != null && task("200101").isSuccess() && task("miguzone") != null);

		final GenericActivity manager = openFromMine();
		final View list = view(root(manager), "size_ordered_list");
		waitFor(() -> row(list, "咪咕Zone") != null && row(list, "晚风") != null);
		assertNotNull(find(list, ResourcesUtil.getRString("header_game")));
		assertNotNull(find(list, ResourcesUtil.getRString("header_music")));
		assertEquals("已完成", ((TextView) view(row(list, "晚风"), "status_total_size")).getText().toString());

		// running: progress and speed, then a tap pauses it
		waitFor(() -> ((TextView) view(row(list, "咪咕Zone"), "status_speed_text")).getText().toString().endsWith("kb/s"));
		view(row(list, "咪咕Zone"), "download_action_button").performClick();
		waitFor(() -> task("miguzone").isPause() && "已暂停".equals(((TextView) view(row(list, "咪咕Zone"), "status_speed_text")).getText().toString()));
		waitFor(() -> "继续".equals(zone.getText().toString()));
		long at = task("miguzone").dlCurrentBytes;
		assertTrue(at > 0 && at < task("miguzone").dlTotalBytes);

		// meanwhile the song player (or a game screen) points the shared storage path at its own folder
		DownloadManager.Default(RuntimeEnvironment.getApplication()).setStoragePath(new java.io.File(task("miguzone").dlDestination).getParent() + "/music");

		// a second tap resumes it to the end, in the file it started in
		ContentLists.slicePauseMs = 0;
		view(row(list, "咪咕Zone"), "download_action_button").performClick();
		waitFor(() -> task("miguzone").isSuccess()
				&& "已完成".equals(((TextView) view(row(list, "咪咕Zone"), "status_total_size")).getText().toString()));
		assertEquals(task("miguzone").dlTotalBytes, new java.io.File(task("miguzone").dlDestination).length());

		// a finished song opens in a player
		view(row(list, "晚风"), "download_action_button").performClick();
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());

		// delete asks first
		view(row(list, "晚风"), "download_delete_icon").performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		waitFor(() -> row(list, "晚风") == null && find(list, ResourcesUtil.getRString("header_music")) == null);
		assertNull(task("200101"));

		// clearing the finished ones empties the list
		view(root(manager), "download_clear_all_finished").performClick();
		waitFor(() -> row(list, "咪咕Zone") == null);
		assertNull(task("miguzone"));
	}
}
