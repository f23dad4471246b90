/*
 * Abstract base for music managers: it keeps the Context given to the constructor for subclasses
 * and declares playback control, track navigation, collect and unCollect, and queries for the play
 * state and the current, previous and next track.
 */
package com.dalravik.plugin.music.manager;

import android.content.Context;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayState;

public abstract class MusicManager {

	protected Context mContext;

	public MusicManager(Context mContext) {
		this.mContext = mContext;
	}

	public abstract void init();

	public abstract void start();

	/**
	 * NetMusicManagerImpl does not read the isAudio flag.
	 */
	public abstract void stop(boolean isAudio);

	public abstract void reset();

	public abstract void release();

	public abstract void play(NetMusicInfo mMusicInfo);

	public abstract void rePlay(NetMusicInfo mMusicInfo);

	public abstract void next(final NetMusicInfo mMusicInfo);

	public abstract void prev(final NetMusicInfo mMusicInfo);

	public abstract void pause(final NetMusicInfo mMusicInfo);

	public abstract void seekTo(int position);

	public abstract void collect(NetMusicInfo mMusicInfo);

	public abstract void unCollect(NetMusicInfo mMusicInfo);

	public abstract PlayState getCurrPlayStatus();

	public abstract NetMusicInfo getCurrMusicInfo();

	public abstract NetMusicInfo getPreMusicInfo();

	public abstract NetMusicInfo getNextMusicInfo();

}
