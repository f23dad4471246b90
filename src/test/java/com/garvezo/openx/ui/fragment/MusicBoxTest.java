package com.garvezo.openx.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.agent.NetMusicAgent;
import com.garvezo.openx.bean.MusicInfo;
import com.garvezo.openx.manager.DownloadedMusicManager;
import com.garvezo.openx.manager.MusicPlayListManager;
import com.garvezo.openx.parse.customview.MusicSwitchView;
import com.garvezo.openx.util.MusicController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The music page's musicbox widget drives the player plug-in (NetMusicAgent over MediaPlayer). */
@RunWith(RobolectricTestRunner.class)
public class MusicBoxTest {

	@After
	public void leaveNoMusic() {
		Music.clear();
	}

	static final String TONE = "http://203.0.113.10:8081/appInterface/res/tone.wav";

	/** Play, pause, next from the widget; the controller keeps the play list (music_playlist). */
	@Test
	public void musicBoxPlaysPausesSkipsAndKeepsThePlayList() throws Exception {
		NetMusicAgent agent = Music.reset();
		Activity page = Music.page();
		MusicSwitchView box = Details.all(Details.root(page), MusicSwitchView.class).get(0);
		// a closed song player leaves an empty song as the current one (closeMusicPlay)
		agent.setCurrentMusic(new NetMusicInfo());
		// children: five covers, the title, then previous, next and play
		box.getChildAt(8).performClick();
		Music.playing(TONE);
		assertEquals("晚风", agent.getCurrentMusic().getName());

		box.getChildAt(8).performClick();
		Details.waitFor(() -> agent.getCurrentPlayState() == PlayState.PAUSE);
		box.getChildAt(7).performClick();
		Details.waitFor(() -> agent.getCurrentPlayState() == PlayState.PLAY && "旧街灯".equals(agent.getCurrentMusic().getName()));

		new MusicController(page, "").saveMusicToDatastore();
		List<NetMusicInfo> kept = MusicPlayListManager.getMusicInfos("nouser");
		assertEquals(5, kept.size());
		assertEquals("200106", kept.get(1).getSid());
	}

	/** A new list of 3 songs replaces the box's children and starts at its first song, even after moving off the first. */
	@Test
	public void newSongListReplacesTheChildrenAndStartsAtItsFirstSong() throws Exception {
		Music.reset();
		MusicSwitchView box = Details.all(Details.root(Music.page()), MusicSwitchView.class).get(0);
		// previous from the first of the page's 5 songs wraps to the last (index 4)
		box.getChildAt(6).performClick();
		List<NetMusicInfo> songs = new ArrayList<NetMusicInfo>();
		for (String[] s : new String[][] {{"300101", "海风", "林一"}, {"300102", "雨巷", "林二"}, {"300103", "远山", "林三"}}) {
			NetMusicInfo song = new NetMusicInfo();
			song.setSid(s[0]);
			song.setName(s[1]);
			song.setArtistName(s[2]);
			songs.add(song);
		}
		box.setMusicSource(songs);
		assertEquals(12, box.getChildCount());
		assertEquals("海风 - 林一", ((TextView) box.getChildAt(5)).getText().toString());
	}

	/** A song without an id played after a listed one: the listed song no longer shows as playing. */
	@Test
	public void songWithoutIdLeavesNoListedSongPlaying() throws Exception {
		NetMusicAgent agent = Music.reset();
		NetMusicInfo listed = new NetMusicInfo();
		listed.setSid("200101");
		listed.setPath(Music.SONG1);
		agent.setMusicData(new ArrayList<NetMusicInfo>(Collections.singletonList(listed)));
		agent.playSingle(listed);
		Music.playing(Music.SONG1);
		Details.waitFor(() -> listed.isPlaying);

		NetMusicInfo unlisted = new NetMusicInfo();
		unlisted.setPath(TONE);
		agent.playSingle(unlisted);
		Music.playing(TONE);
		Details.waitFor(() -> !listed.isPlaying);
	}

	/** A song that was also downloaded stays in the saved play list. */
	@Test
	public void downloadedSongStaysInThePlayList() {
		MusicInfo downloaded = new MusicInfo();
		downloaded.setMusicId("200199");
		downloaded.setMusicPrice("0");
		DownloadedMusicManager.insertMusicInfo(downloaded);
		NetMusicInfo song = new NetMusicInfo();
		song.setSid("200199");
		MusicPlayListManager.insertMusicInfoList(Collections.singletonList(song), "nouser");
		assertEquals(1, MusicPlayListManager.getMusicInfos("nouser").size());
	}
}
