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

import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.ResourcesUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.network.MyDownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		DownloadManager.Default(RuntimeEnvironment.getApplication()).start(song, new MyDownloadListener("song") {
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
		});
		waitFor(() -> task("200101") != null && task("200101").isSuccess() && task("miguzone") != null);

		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.getInstance()).commitNow();
		view(root(home), "mine_download").performClick();
		final GenericActivity manager = Lists.follow(home, GenericActivity.class);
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

		// a second tap resumes it to the end
		ContentLists.slicePauseMs = 0;
		view(row(list, "咪咕Zone"), "download_action_button").performClick();
		waitFor(() -> task("miguzone").isSuccess()
				&& "已完成".equals(((TextView) view(row(list, "咪咕Zone"), "status_total_size")).getText().toString()));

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
