package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.HistoryInfo;
import com.garvezo.openx.manager.HistoryInfoManager;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.LyricView;
import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.bean.DownloadTaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The song player (SingleMusicDetailFragment) opened from a musicDetail tap of the music page. */
@RunWith(RobolectricTestRunner.class)
public class SongPlayerTest {

	@After
	public void leaveNoMusic() {
		Music.clear();
	}

	static final String SONG2 = "http://203.0.113.10:8081/miguInterface/res/music/song2.wav";

	/** A song row's play tap: the song plays with its lyrics; pause, play mode, seek, next; leaving it records the history. */
	@Test
	public void songPlaysWithLyricsAndControls() throws Exception {
		NetMusicAgent agent = Music.reset();
		ActivityController<GenericActivity> player = openSecondSong(null);
		View root = Details.root(player.get());
		Music.playing(SONG2);
		Details.waitFor(() -> "海边的信".equals(Details.text(root, "single_music_title", true)));
		LyricView lyrics = Details.view(root, "single_music_lyricview");
		assertTrue(lyrics.isExistLrc());

		Details.view(root, "single_music_play").performClick();
		Details.waitFor(() -> agent.getCurrentPlayState() == PlayState.PAUSE);
		// a lyric line dragged to the middle, then its seek button: the player jumps to that line (1.2 s)
		lyrics.setOffsetY(lyrics.getDefaultHeight() - (lyrics.getTextSize() + lyrics.getInterval()));
		Details.view(root, "single_music_seekto").performClick();
		Details.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "00:01".equals(Details.text(root, "single_music_play_time", true));
		});
		Details.view(root, "single_music_loop_play").performClick();
		assertEquals(PlayMode.PLAY_MODE_SEQUENCE, agent.getPlayMode());

		Details.view(root, "single_music_next").performClick();
		Details.waitFor(() -> agent.getCurrentPlayState() == PlayState.PLAY && !"200102".equals(agent.getCurrentMusic().getSid()));
		String last = agent.getCurrentMusic().getName();

		// leaving the player records the song it left on
		player.pause().stop().destroy();
		List<HistoryInfo> history = HistoryInfoManager.getHistoryList("", "20", 0, 10);
		assertEquals(last, history.get(0).getTitle());
	}

	/** A lyric drag that a parent takes over (a cancel instead of a release): after the hold the lyrics follow the song again. */
	@Test
	public void lyricsFollowTheSongAgainAfterACancelledDrag() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> player = openSecondSong(null);
		View root = Details.root(player.get());
		Music.playing(SONG2);
		Details.waitFor(() -> "海边的信".equals(Details.text(root, "single_music_title", true)));
		LyricView lyrics = Details.view(root, "single_music_lyricview");
		Details.waitFor(lyrics::isExistLrc);
		lyrics.setVisibility(View.VISIBLE);
		long now = SystemClock.uptimeMillis();
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
		assertTrue(lyrics.isisScrolling());
		lyrics.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_CANCEL, 100, 120, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(lyrics.isisScrolling());
		player.pause().stop().destroy();
	}

	/** Download at a chosen quality, and collect (signed in): both reach the server and show. */
	@Test
	public void songDownloadsAndIsCollected() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> player = openSecondSong("13800000002");
		View root = Details.root(player.get());
		Music.playing(SONG2);

		Details.view(root, "collection_image").performClick();
		Details.waitFor(() -> Details.text(root, "收藏") != null || "1".equals(Music.agent().getCurrentMusic().getIsSave()));

		String folder = ((EmagApplication) player.get().getApplication()).getOpenSettings().getDownloadDir();
		Details.view(root, "single_music_download").performClick();
		Dialog quality = ShadowDialog.getLatestDialog();
		Details.view(quality.getWindow().getDecorView(), "downloadMusic").performClick();
		Details.waitFor(() -> {
			DownloadTaskInfo task = DownloadManager.Default(player.get()).queryDownloadTaskByDownloadId("200102");
			return task != null && task.isSuccess();
		});
		Details.waitFor(() -> Details.<View>view(root, "single_music_downloaded").getVisibility() == View.VISIBLE);
		// the song's "music" subfolder does not become the chosen download folder
		assertEquals(folder, ((EmagApplication) player.get().getApplication()).getOpenSettings().getDownloadDir());
		player.pause().stop().destroy();
	}

	/** The second song row of the music page (海边的信, in no play list yet) tapped, after signing in when a number is given. */
	private static ActivityController<GenericActivity> openSecondSong(String signIn) throws Exception {
		Activity page = Music.page();
		if (signIn != null) {
			Details.signIn(page, signIn);
		}
		Details.waitFor(() -> Details.text(Details.root(page), "海边的信") != null);
		int seen = 0;
		for (TextView button : Details.all(Details.root(page), TextView.class)) {
			if ("播放".contentEquals(button.getText()) && button.isShown() && seen++ == 1) {
				button.performClick();
				return Music.follow(page);
			}
		}
		throw new AssertionError("no second play button");
	}
}
