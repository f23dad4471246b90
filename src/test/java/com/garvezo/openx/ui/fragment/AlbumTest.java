package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.dalravik.plugin.music.manager.NetMusicManagerImpl;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The album screen (MusicDetailFragment) opened from the music page's albumDetail tap. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@After
	public void leaveNoMusic() {
		Music.clear();
	}

	/** The page tap opens the album; a song row plays it, its download button downloads it. */
	@Test
	public void albumPlaysAndDownloadsItsSongs() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> album = Music.tap(Music.page(), "专辑：晚风集");
		View root = Details.root(album.get());
		Details.waitFor(() -> Details.text(root, "共3首") != null);

		rowOf(root, "晚风").performClick();
		Music.playing(Music.SONG1);
		Details.waitFor(() -> "晚风".equals(Details.text(root, "music_name", true)));

		Details.<View>view(rowOf(root, "海边的信"), "download").performClick();
		Dialog quality = ShadowDialog.getLatestDialog();
		Details.view(quality.getWindow().getDecorView(), "downloadMusic").performClick();
		Details.waitFor(() -> {
			DownloadTaskInfo task = DownloadManager.Default(album.get()).queryDownloadTaskByDownloadId("200102");
			return task != null && task.isSuccess();
		});
		// kept with its lyrics for playing the local copy (music_downloaded)
		Details.waitFor(() -> DownloadedMusicManager.getMusicInfo("200102") != null);
		assertEquals("[00:00.00]海边的信", DownloadedMusicManager.getMusicInfo("200102").getMusicLrc().split("\n")[0].trim());
		album.pause().stop().destroy();
	}

	/** A priced song asks for its order (billing answers unpaid), and plays nothing. */
	@Test
	public void pricedSongAsksForItsOrder() throws Exception {
		NetMusicAgent agent = Music.reset();
		ActivityController<GenericActivity> album = Music.tap(Music.page(), "专辑：晚风集");
		View root = Details.root(album.get());
		Details.waitFor(() -> Details.text(root, "共3首") != null);
		rowOf(root, "不眠之城").performClick();
		Details.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Details.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订购详情") != null);
		assertEquals(null, agent.getCurrentMusic() == null ? null : agent.getCurrentMusic().getPlayPath());
		album.pause().stop().destroy();
	}

	/** The bar's cover opens the song player with the album's id under the key the player reads. */
	@Test
	public void coverOpensThePlayerWithTheContentId() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> album = Music.tap(Music.page(), "专辑：晚风集");
		View root = Details.root(album.get());
		Details.waitFor(() -> Details.text(root, "共3首") != null);
		rowOf(root, "晚风").performClick();
		Music.playing(Music.SONG1);
		Details.view(root, "img_music_album").performClick();
		Intent player = shadowOf(album.get()).getNextStartedActivity();
		DataFieldUtil.Item item = (DataFieldUtil.Item) ((Action) player.getSerializableExtra("EXTRA_ACTION")).getData();
		assertEquals("210001", item.getValue("contentid"));
		album.pause().stop().destroy();
	}

	/** A download paused before its size was known (total 0) still shows its row. */
	@Test
	public void pausedDownloadWithoutSizeShowsItsRow() throws Exception {
		Music.reset();
		Activity page = Music.page();
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.dlDownloadId = "200101";
		task.dlUri = Music.SONG1;
		task.dlTitle = "晚风";
		task.dlStatus = "193";
		task.dlDestination = page.getCacheDir() + "/song1.wav";
		DAOHelper.Default(page).insertDownloadTaskInfo(task);
		ActivityController<GenericActivity> album = Music.tap(page, "专辑：晚风集");
		View root = Details.root(album.get());
		Details.waitFor(() -> Details.text(root, "共3首") != null);
		assertEquals(View.VISIBLE, Details.view(rowOf(root, "晚风"), "download_progress").getVisibility());
		album.pause().stop().destroy();
	}

	/** Leaving the album takes its listener off the shared player agent, which outlives the screen. */
	@Test
	public void leavingTheAlbumReleasesItsPlayerListener() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> album = Music.tap(Music.page(), "专辑：晚风集");
		View root = Details.root(album.get());
		Details.waitFor(() -> Details.text(root, "共3首") != null);
		album.pause().stop().destroy();
		for (Object listener : NetMusicManagerImpl.getInstance(root.getContext()).getListeners()) {
			assertFalse(listener.getClass().getName().startsWith(MusicDetailFragment.class.getName() + "$"));
		}
	}

	/** The album list's row whose song name is name. */
	static View rowOf(View root, String name) {
		android.widget.ListView list = Details.view(root, "music_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(Details.text(list.getChildAt(i), "music_name", true))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}
}
