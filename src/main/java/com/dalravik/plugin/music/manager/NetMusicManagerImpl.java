/*
 * Drives playlist playback on top of one NetPlayerEngine, keeping the track list, the current
 * track and a PlayState. It turns the engine's PlayCallback events into state changes and passes
 * each one on to every registered MyAgentExecListener. Navigation by next, prev and the play modes
 * finds positions through indexOf by sid and wraps at both ends, and each request that starts a
 * new track goes through playCurrentMusic. With the self play mode enabled, a finished track
 * advances according to the static PlayMode, and a full buffer triggers caching of the following
 * track. After each play request a background thread marks which list entry is playing.
 */
package com.dalravik.plugin.music.manager;

import android.content.Context;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.engine.NetPlayerEngine;
import com.dalravik.plugin.music.manager.cache.CacheMusicManager;
import com.dalravik.plugin.music.util.FileUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

public class NetMusicManagerImpl extends MusicManager {

    private static final String TAG = "NetMusicManagerImpl";

    /**
     * Lazily created singleton; see getInstance.
     */
    private static NetMusicManagerImpl mNetMusicManagerImpl;
    /**
     * Playlist order used by next, prev and the play modes. setMusicData stores the caller's list
     * itself, so later changes made by the caller show up here.
     */
    private List<NetMusicInfo> mAllNetMusicInfos = new ArrayList<NetMusicInfo>();
    /**
     * Starts as STOP and is moved by the control methods and by the PlayCallback in
     * playCurrentMusic, which sets PREPARE and then PLAY or STOP.
     */
    private PlayState mCurPlayStatus = PlayState.STOP;
    private NetMusicInfo mCurMusicInfo;
    /**
     * When false, a finished track is not advanced here and only the listeners hear of the
     * completion.
     */
    private boolean isPlayModeSelf = false;// 是否用自定义播放模式
    private NetPlayerEngine netPlayerEngine;
    private CacheMusicManager mCacheManager;
    /**
     * Static, so the mode is shared across instances and survives repeated getInstance calls; LOOP
     * by default.
     */
    private static PlayMode mPlayMode = PlayMode.PLAY_MODE_LOOP;
    /**
     * The set has no comparator, so listeners are ordered and deduplicated by their natural
     * ordering (compareTo) and must be Comparable.
     */
    private ConcurrentSkipListSet<MyAgentExecListener> mListeners;
    /**
     * Incremented on each playCurrentMusic call so that only the newest call's background thread
     * updates the isPlaying flags.
     */
    private final AtomicInteger mPlaySeq = new AtomicInteger();

    private NetMusicManagerImpl(Context context) {
        super(context);
        netPlayerEngine = new NetPlayerEngine();
        mCacheManager = new CacheMusicManager();
        mListeners = new ConcurrentSkipListSet<MyAgentExecListener>();
    }

    /**
     * Not synchronized; the context from the first call is kept and later contexts are ignored.
     */
    public static NetMusicManagerImpl getInstance(Context context) {
        if (mNetMusicManagerImpl == null) {
            mNetMusicManagerImpl = new NetMusicManagerImpl(context);
        }
        return mNetMusicManagerImpl;
    }

    public void addListeners(MyAgentExecListener l) {
        // Removing first lets this instance replace a listener that compares equal, since add
        // alone would keep the existing element.
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
        mListeners.add(l);
    }

    public ConcurrentSkipListSet<MyAgentExecListener> getListeners() {
        return mListeners;
    }

    public void removeListener(MyAgentExecListener r) {
        if (mListeners.contains(r)) {
            mListeners.remove(r);
        }
    }

    @Override
    public void init() {
        if (netPlayerEngine != null) {
            netPlayerEngine.init();
        }
        // Makes the first entry current without playing it; an empty list leaves the current track
        // unchanged.
        if (mAllNetMusicInfos != null && mAllNetMusicInfos.size() > 0) {
            mCurMusicInfo = mAllNetMusicInfos.get(0);
        }
    }

    @Override
    public void start() {

    }

    public void setMusicData(List<NetMusicInfo> netMusicInfos) {
        this.mAllNetMusicInfos = netMusicInfos;
    }

    public List<NetMusicInfo> getMusicData() {
        return this.mAllNetMusicInfos;
    }

    @Override
    public void release() {
        Log.d(TAG, "****release****");
        mCurPlayStatus = PlayState.RELEASE;
        if (netPlayerEngine != null) {
            netPlayerEngine.release();
        }
    }

    @Override
    public void stop(boolean isAudio) {
        Log.d(TAG, "****Stop****");
        mCurPlayStatus = PlayState.STOP;
        if (netPlayerEngine != null) {
            netPlayerEngine.stop();
        }
    }

    @Override
    public void reset() {
        mCurPlayStatus = PlayState.RESET;
        if (netPlayerEngine != null) {
            netPlayerEngine.reset();
        }
    }

    @Override
    public void play(NetMusicInfo mMusicInfo) {
        // The argument becomes current even if it is not in the list; navigation from it then
        // falls back to index 0 through indexOf.
        this.mCurMusicInfo = mMusicInfo;
        playCurrentMusic(mCurMusicInfo);
    }

    @Override
    public void rePlay(NetMusicInfo mMusicInfo) {
        Log.i(TAG, "****RePlay:" + mMusicInfo);
        // The status becomes PLAY unconditionally, and the argument is only logged.
        mCurPlayStatus = PlayState.PLAY;
        if (netPlayerEngine != null) {
            netPlayerEngine.rePlay();
        }
    }

    @Override
    public void next(NetMusicInfo mMusicInfo) {
        // The argument is ignored; the move is made from mCurMusicInfo and wraps from the last
        // entry to the first.
        if (mCurMusicInfo == null) {
            Log.w(TAG, "next current music is null");
            return;
        }
        this.mCurMusicInfo = nextMusicInfo(mCurMusicInfo);
        playCurrentMusic(mCurMusicInfo);
    }

    @Override
    public void prev(NetMusicInfo mMusicInfo) {
        // Also ignores the argument; moving back from the first entry wraps to the last.
        if (mCurMusicInfo == null) {
            Log.w(TAG, "prev current music is null");
            return;
        }
        this.mCurMusicInfo = prevMusicInfo(mCurMusicInfo);
        playCurrentMusic(mCurMusicInfo);
    }

    @Override
    public void pause(NetMusicInfo mMusicInfo) {
        Log.i(TAG, "****Pause****");
        if (netPlayerEngine != null) {
            // Works as a toggle: PAUSE resumes, and any other status, including STOP or PREPARE,
            // pauses and records PAUSE.
            if (getCurrPlayStatus() == PlayState.PAUSE) {
                netPlayerEngine.rePlay();
                mCurPlayStatus = PlayState.PLAY;
            } else {
                netPlayerEngine.pause();
                mCurPlayStatus = PlayState.PAUSE;
            }
        }
    }

    @Override
    public void seekTo(int progress) {
        // Seeking requires a current track; progress is passed through unchanged.
        if (mCurMusicInfo != null && netPlayerEngine != null) {
            netPlayerEngine.seekTo(progress);
        }
    }

    @Override
    public void collect(NetMusicInfo mMusicInfo) {

    }

    @Override
    public void unCollect(NetMusicInfo mMusicInfo) {

    }

    @Override
    public PlayState getCurrPlayStatus() {
        return mCurPlayStatus;
    }

    @Override
    public NetMusicInfo getCurrMusicInfo() {
        return mCurMusicInfo;
    }

    @Override
    public NetMusicInfo getPreMusicInfo() {
        // Wraps around; returns null if the list is empty or no track is current.
        return prevMusicInfo(mCurMusicInfo);
    }

    @Override
    public NetMusicInfo getNextMusicInfo() {
        return nextMusicInfo(mCurMusicInfo);
    }

    /**
     * Starts the engine with a callback that mirrors the state and forwards each event to every
     * non-null listener. The engine call blocks in prepare, so the isPlaying marking thread starts
     * only after playback has begun or failed. A null track is logged and returns without touching
     * the engine or the flags.
     */
    protected void playCurrentMusic(final NetMusicInfo mMusicInfo) {
        Log.i(TAG, "playCurrentMusic:" + mMusicInfo);
        if (mMusicInfo == null) {
            Log.i(TAG, "playCurrentMusic-failt");
            return;
        }

        String path = mMusicInfo.getPlayPath();

        if (path != null && path.contains(FileUtils.CACHE_PATH)) {
        }

        if (netPlayerEngine != null) {
            netPlayerEngine.play(path, new NetPlayerEngine.PlayCallback() {

                @Override
                public void onPlayBefore(String path) {
                    Log.i(TAG, "onPlayBefore[" + path + "]");
                    // PREPARE holds from here until onPrepared or an error.
                    mCurPlayStatus = PlayState.PREPARE;
                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onPlayBefore(path);
                        }
                    }
                }

                @Override
                public void onPlayStart(String path, int total) {
                    Log.i(TAG, "onPlayStart[" + path + "][" + total + "]");
                    mCurPlayStatus = PlayState.PLAY;
                    // Stores the duration that MediaPlayer reports, in milliseconds, on the track
                    // object.
                    mMusicInfo.setDuration(total);

                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onPlayStart(mMusicInfo, total);
                        }
                    }
                }

                @Override
                public void onPlayError(String path, int status) {
                    Log.i(TAG, "onPlayError[" + path + "][" + status + "]");
                    mCurPlayStatus = PlayState.STOP;

                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onPlayError(path, status);
                        }
                    }
                }

                @Override
                public void onPlayCompletion(String path) {
                    Log.i(TAG, "onPlayCompletion[" + path + "]");
                    // handlePlayMode starts the next track synchronously, so listeners get that
                    // track's onPlayBefore before this onPlayCompletion for the finished path.
                    if (isPlayModeSelf) {
                        handlePlayMode(mPlayMode);
                    }

                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onPlayCompletion(path);
                        }
                    }
                }

                @Override
                public void onPlayBuffering(String path, int bufferPerent) {
                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onPlayBuffering(path, bufferPerent);
                        }
                    }
                    // At a full buffer the track after the current one goes to the cache manager;
                    // this reads the mCurMusicInfo field, not the captured track.
                    if (bufferPerent == 100) {
                        cacheMusic(mCurMusicInfo);
                    }
                }

                @Override
                public void onTrackTime(int mlSecondTime, int totalTime) {
                    Iterator<MyAgentExecListener> mListenerIterator = mListeners.iterator();
                    while (mListenerIterator.hasNext()) {
                        MyAgentExecListener l = mListenerIterator.next();
                        if (l != null) {
                            l.onTrackTime(mlSecondTime, totalTime);
                        }
                    }
                }
            });
        }
        // Runs on a background thread and sets isPlaying true only for entries whose sid equals
        // this track's. A track without a sid marks no entry.
        final int playSeq = mPlaySeq.incrementAndGet();
        // The sequence check drops stale runs: if calls A (seq 1) and B (seq 2) come quickly and
        // A's thread runs after B's increment, A sees 2 != 1 and leaves the flags alone. The lock
        // keeps two marking passes from interleaving.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlaySeq) {
                    if (playSeq == mPlaySeq.get() && mAllNetMusicInfos != null && mAllNetMusicInfos.size() > 0) {
                        for (int i = 0; i < mAllNetMusicInfos.size(); i++) {
                            if (mMusicInfo.getSid() != null && mMusicInfo.getSid().equals(mAllNetMusicInfos.get(i).getSid())) {
                                mAllNetMusicInfos.get(i).isPlaying = true;
                            } else {
                                mAllNetMusicInfos.get(i).isPlaying = false;
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * SINGLE_LOOP replays the current track, LOOP wraps to the first entry after the last, and
     * SEQUENCE stops after the last entry.
     */
    private void handlePlayMode(PlayMode pm) {
        switch (pm) {
        case PLAY_MODE_SINGLE_LOOP:
            play(mCurMusicInfo);
            break;
        case PLAY_MODE_LOOP:
            next(mCurMusicInfo);
            break;
        case PLAY_MODE_RANDOM:
            playByRandom();
            break;
        case PLAY_MODE_SEQUENCE:
            playBySequence();
            break;
        }
    }

    private void playBySequence() {
        // With three entries and the current one at index 2, the test is 3 < 3, so nothing plays
        // and the sequence ends; a current track missing from the list maps to index 0 and entry 1
        // plays.
        int index = indexOf(mAllNetMusicInfos, mCurMusicInfo);
        if ((index + 1) < mAllNetMusicInfos.size()) {
            this.mCurMusicInfo = mAllNetMusicInfos.get(index + 1);
            playCurrentMusic(mCurMusicInfo);
        }
    }

    private void playByRandom() {
        int size = mAllNetMusicInfos.size();
        if (size > 1) {
            int index = getRandomIndex();
            // Compares references and retries recursively until it draws a different object; with
            // n entries each draw succeeds with probability (n-1)/n.
            if (mAllNetMusicInfos.get(index) != mCurMusicInfo) {
                play(mAllNetMusicInfos.get(index));
            } else {
                playByRandom();
            }
        } else if (size == 1) {
            play(mCurMusicInfo);
        }
    }

    private int getRandomIndex() {
        int size = mAllNetMusicInfos.size();
        // Math.random() is in [0,1), so the product stays below size: with size 4 and 0.99, 3.96
        // truncates to 3.
        int random = (int) (Math.random() * size);
        if (random < size) {
            return random;
        }
        return random % size;
    }

    /**
     * Caches the entry after the given one, wrapping to the first, using that entry's path and
     * pathName.
     */
    protected void cacheMusic(NetMusicInfo mMusicInfo) {
        mMusicInfo = nextMusicInfo(mMusicInfo);
        if (mMusicInfo != null) {
            mCacheManager.cache(mMusicInfo.getPath(), mMusicInfo.getPathName());
        }
    }

    private NetMusicInfo nextMusicInfo(NetMusicInfo musicInfo) {
        NetMusicInfo nextMusicInfo = null;
        if (mAllNetMusicInfos != null && mAllNetMusicInfos.size() > 0 && musicInfo != null) {
            int index = indexOf(mAllNetMusicInfos, musicInfo);
            // With three entries, index 2 gives 3 == 3 and wraps to entry 0; a track that is not
            // found maps to index 0 and yields entry 1.
            if ((index + 1) == mAllNetMusicInfos.size()) {
                nextMusicInfo = mAllNetMusicInfos.get(0);
            } else {
                nextMusicInfo = mAllNetMusicInfos.get(index + 1);
            }
        }
        return nextMusicInfo;
    }

    private NetMusicInfo prevMusicInfo(NetMusicInfo musicInfo) {
        NetMusicInfo preMusicInfo = null;
        if (mAllNetMusicInfos != null && mAllNetMusicInfos.size() > 0 && musicInfo != null) {
            int index = indexOf(mAllNetMusicInfos, musicInfo);
            // Index 0, which also covers a track that is not found, wraps to the last entry.
            if (index == 0) {
                preMusicInfo = mAllNetMusicInfos.get(mAllNetMusicInfos.size() - 1);
            } else {
                preMusicInfo = mAllNetMusicInfos.get(index - 1);
            }
        }
        return preMusicInfo;
    }

    /**
     * Matches sid ignoring case and returns the first hit. It returns 0 when nothing matches or
     * the sid is null, and callers cannot tell that apart from the first entry.
     */
    private int indexOf(List<NetMusicInfo> musicInfos, NetMusicInfo musicInfo) {
        if (musicInfos != null && musicInfo != null) {
            for (int i = 0; i < musicInfos.size(); i++) {
                if (musicInfo.getSid() != null && musicInfo.getSid().equalsIgnoreCase(musicInfos.get(i).getSid())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    /**
     * When enabled, finished tracks advance through handlePlayMode.
     */
    public void setPlayModeSelfEnable(boolean isEnable) {
        this.isPlayModeSelf = isEnable;
    }

    public boolean isPlayModeSelfEnable() {
        return this.isPlayModeSelf;
    }

    /**
     * Changes the current track without playing it or updating the isPlaying flags.
     */
    public void setCurrentMusic(NetMusicInfo curMusicInfo) {
        this.mCurMusicInfo = curMusicInfo;
    }

}
