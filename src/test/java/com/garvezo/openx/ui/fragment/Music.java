package com.garvezo.openx.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.manager.MusicWindowManager;

import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.database.DAOHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Test helpers for the music screens: the shared player, the music page and its taps. */
final class Music {

	/** The address the stand-in server gives song 200101 (晚风). */
	static final String SONG1 = "http://203.0.113.10:8081/miguInterface/res/music/song1.wav";

	private Music() {
	}

	/** Servers and accounts fresh (Details.reset); the app-wide player stopped, empty, in loop mode, with no floating window. */
	static NetMusicAgent reset() throws Exception {
		Details.reset();
		return clear();
	}

	/** Nobody signed in, the player stopped and emptied, no floating window or download records: what a test leaves for the next. */
	static NetMusicAgent clear() {
		LoginRegisterUtil.setUser(null);
		LoginRegisterUtil.setPassId("");
		LoginRegisterUtil.usessionId = "";
		NetMusicAgent agent = agent();
		agent.stop();
		agent.setCurrentMusic(null);
		agent.setMusicData(new ArrayList<NetMusicInfo>());
		agent.setPlayMode(PlayMode.PLAY_MODE_LOOP);
		// no download records left by an earlier test (the download database helper outlives it)
		DAOHelper downloads = DAOHelper.Default(RuntimeEnvironment.getApplication());
		for (DownloadTaskInfo task : downloads.queryAllDownloadTasks()) {
			downloads.deleteTaskInfo(task);
		}
		// no floating player left over from an earlier test's application
		if (MusicWindowManager.mWindowManager != null && MusicWindowManager.myView != null
				&& MusicWindowManager.myView.isAttachedToWindow()) {
			MusicWindowManager.mWindowManager.removeView(MusicWindowManager.myView);
		}
		MusicWindowManager.mWindowManager = null;
		MusicWindowManager.myView = null;
		MusicWindowManager.isShow = true;
		return agent;
	}

	static NetMusicAgent agent() {
		return NetMusicAgent.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The music page (page:music) in its host, as the home screen's music tab opens it. */
	static Activity page() throws Exception {
		return Details.page("music", "专辑：晚风集");
	}

	/** Taps the page's button or row text and gives the detail screen it opens. */
	static ActivityController<GenericActivity> tap(Activity page, String text) throws Exception {
		Details.text(Details.root(page), text).performClick();
		return follow(page);
	}

	/** The GenericActivity the activity started last, built and shown (its controller, to end it). */
	static ActivityController<GenericActivity> follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(GenericActivity.class, next).setup();
	}

	/** Waits until the player plays a song whose address is path. */
	static void playing(final String path) throws Exception {
		Details.waitFor(() -> agent().getCurrentPlayState() == PlayState.PLAY && agent().getCurrentMusic() != null
				&& path.equals(agent().getCurrentMusic().getPlayPath()));
	}
}
