package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.MusicController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The song sheet (SongSheetDetailFragment), its batch edit, and the floating player left after it. */
@RunWith(RobolectricTestRunner.class)
public class SongSheetTest {

	@After
	public void leaveNoMusic() {
		Music.clear();
	}

	@Test
	public void sheetPlaysEditsAndLeavesTheFloatingPlayer() throws Exception {
		NetMusicAgent agent = Music.reset();
		ActivityController<GenericActivity> sheet = nightSheet();
		View root = Details.root(sheet.get());

		Details.view(root, "play_all").performClick();
		Music.playing(Music.SONG1);
		assertEquals("200104", agent.getCurrentMusic().getSid());

		// batch edit: select all, add them to the play list
		Details.view(root, "music_sheet_menu").performClick();
		ActivityController<GenericActivity> menu = Music.follow(sheet.get());
		View menuRoot = Details.root(menu.get());
		Details.view(menuRoot, "all_selected").performClick();
		Details.view(menuRoot, "to_song_sheet").performClick();
		assertEquals(7, agent.getMusicData().size());
		menu.pause().stop().destroy();

		// the play list pop-up lists them
		Details.view(root, "song_sheet_buttom_menu").performClick();
		Details.waitFor(() -> Details.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "纸飞机") != null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// leaving the sheet while the song plays leaves the floating player; its tap opens the player dialog
		sheet.pause().stop().destroy();
		assertNotNull(MusicWindowManager.myView);
		tap(MusicWindowManager.myView);
		Dialog window = ShadowDialog.getLatestDialog();
		View dialogRoot = window.getWindow().getDecorView();
		assertEquals("纸飞机", Details.text(dialogRoot, "music_window_dialog_title", true));
		Details.view(dialogRoot, "music_dialog_rl").performClick();
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Action action = (Action) player.getSerializableExtra("EXTRA_ACTION");
		assertEquals("Single_Music_Detail", action.getType());
		assertEquals("200104", ((DataFieldUtil.Item) action.getData()).getValue("contentid"));
	}

	/** The sheet's download icon goes past a priced song it may not download (向北) and downloads the songs after it. */
	@Test
	public void sheetDownloadGoesPastASongThatNeedsOrdering() throws Exception {
		Music.reset();
		ActivityController<GenericActivity> sheet = nightSheet();
		View root = Details.root(sheet.get());
		Details.view(root, "music_sheet_download").performClick();
		Details.waitFor(() -> DownloadedMusicManager.getMusicInfo("200110") != null);
		assertNull(DownloadedMusicManager.getMusicInfo("200105"));
		sheet.pause().stop().destroy();
	}

	/** The floating player's dialog shown a second time by the same window closes instead of failing. */
	@Test
	public void floatingPlayerDialogClosesWhenShownAgain() throws Exception {
		NetMusicAgent agent = Music.reset();
		agent.setCurrentMusic(song("200104", "纸飞机"));
		MusicWindowDialog window = new MusicWindowDialog(RuntimeEnvironment.getApplication());
		window.showMusicWindowDialog();
		assertTrue(MusicWindowDialog.isShowDialog());
		window.showMusicWindowDialog();
		Details.idle();
		assertFalse(MusicWindowDialog.isShowDialog());
	}

	/** "Play next" from a row's menu while the player's song is not in the play list (as closing the sheet leaves it): the song still joins the list. */
	@Test
	public void playNextKeepsTheSongWhenThePlayingOneIsNotListed() throws Exception {
		NetMusicAgent agent = Music.reset();
		agent.setMusicData(new ArrayList<NetMusicInfo>(Arrays.asList(song("200101", "晚风"), song("200102", "纸飞机"))));
		agent.setCurrentMusic(new NetMusicInfo());
		new MusicController(RuntimeEnvironment.getApplication(), "").addToListNext(song("200103", "夜行"));
		assertEquals(3, agent.getMusicData().size());
		assertEquals("200103", agent.getMusicData().get(2).getSid());
	}

	/** In sequence mode, a song whose title an earlier song shares is followed by the song after it, not by itself again. */
	@Test
	public void sequencePlayGoesPastASongWhoseTitleRepeats() throws Exception {
		NetMusicAgent agent = Music.reset();
		agent.setPlayMode(PlayMode.PLAY_MODE_SEQUENCE);
		String song2 = Music.SONG1.replace("song1", "song2");
		NetMusicInfo cover = song("200102", "晚风");
		agent.setMusicData(new ArrayList<NetMusicInfo>(Arrays.asList(song("200101", "晚风"), cover, song("200103", "夜行"))));
		cover.setPath(Music.SONG1);
		agent.getMusicData().get(2).setPath(song2);
		agent.setCurrentMusic(cover);
		new MusicController(RuntimeEnvironment.getApplication(), "").playBySequence();
		Music.playing(song2);
		assertEquals("200103", agent.getCurrentMusic().getSid());
	}

	/** The music page's night sheet, opened from its tap and loaded. */
	private static ActivityController<GenericActivity> nightSheet() throws Exception {
		Activity page = Music.page();
		tap(Details.text(Details.root(page), "歌单：夜行歌单"));
		ActivityController<GenericActivity> sheet = Music.follow(page);
		Details.waitFor(() -> Details.text(Details.root(sheet.get()), "纸飞机") != null);
		return sheet;
	}

	private static NetMusicInfo song(String sid, String name) {
		NetMusicInfo info = new NetMusicInfo();
		info.setSid(sid);
		info.setName(name);
		return info;
	}

	/** A quick finger tap, as the gesture listeners of the page and the floating icon take it. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 6, 0));
		Details.idle();
	}
}
