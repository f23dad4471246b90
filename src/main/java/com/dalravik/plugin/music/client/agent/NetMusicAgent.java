/*
 * Singleton facade over NetMusicManagerImpl that runs playback commands on BaseAgent's worker
 * thread and tells registered MyAgentExecListener objects about them. Posted commands call the
 * manager and then fire the matching after- or end callback on the worker thread. pause, replay,
 * next and prev also fire that same callback at once on the caller thread; init and seekTo instead
 * fire a start callback on the caller before posting. stop, exit, release, reset and the data and
 * mode accessors call the manager directly on the caller thread.
 */
package com.dalravik.plugin.music.client.agent;

import android.content.Context;

import com.dalravik.plugin.music.bean.NetMusicInfo;
import com.dalravik.plugin.music.bean.PlayMode;
import com.dalravik.plugin.music.bean.PlayState;
import com.dalravik.plugin.music.client.MyAgentExecListener;
import com.dalravik.plugin.music.manager.NetMusicManagerImpl;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * 功能: 代理
 */
public class NetMusicAgent extends BaseAgent implements IAgent {
    private static final String TAG = "NetMusicAgent";
    /**
     * Created by the first getInstance call and reused; the Context arguments of later calls are
     * ignored.
     */
    private static NetMusicAgent mNetMusicAgent;
    /**
     * Obtained once in the constructor; it holds the listener list and does all the playback work.
     */
    private NetMusicManagerImpl mNetMusicManagerImpl;
    /**
     * One per thread, so the notification loops on the caller thread and on the worker thread
     * never advance each other's iterator.
     */
    private final ThreadLocal<Iterator<MyAgentExecListener>> mListenerIterator = new ThreadLocal<Iterator<MyAgentExecListener>>();

    /**
     * Keeps this thread's partly used iterator; makes a fresh one over the current listeners only
     * when there is none or it is used up.
     */
    private void restoreListenerIterator() {
        if (mListenerIterator.get() == null || !mListenerIterator.get().hasNext()) {
            mListenerIterator.set(mNetMusicManagerImpl.getListeners().iterator());
        }
    }

    /**
     * Adds to the manager's list, which every notification loop below iterates.
     */
    public void setListener(MyAgentExecListener listener) {
        mNetMusicManagerImpl.addListeners(listener);
    }

    public void removeListener(MyAgentExecListener listener) {
        mNetMusicManagerImpl.removeListener(listener);
    }

    public NetMusicAgent(Context context) {
        mNetMusicManagerImpl = NetMusicManagerImpl.getInstance(context);
    }

    public static NetMusicAgent getInstance(Context context) {
        if (mNetMusicAgent == null) {
            mNetMusicAgent = new NetMusicAgent(context);
        }
        return mNetMusicAgent;
    }

    /**
     * onInitStart runs on the caller thread, then the manager's init and onInitEnd run later on
     * the worker.
     */
    @Override
    public void init() {
        restoreListenerIterator();
        // Each loop drains the iterator fully, so the next restoreListenerIterator call on this
        // thread starts over the current listeners.
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().onInitStart();
        }
        // execCommand first discards pending commands, so anything queued but not yet started is
        // dropped.
        execCommand(new Runnable() {
            @Override
            public void run() {
                mNetMusicManagerImpl.init();
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().onInitEnd();
                }
            }
        });
    }

    @Override
    public void exit() {
        Log.i(TAG, "exit");
        // Runs on the caller thread, not through the worker queue.
        mNetMusicManagerImpl.release();
    }

    @Override
    public void start() {

    }


    /**
     * 播放单曲
     */
    public void playSingle(final NetMusicInfo music) {
        execCommand(new Runnable() {
            @Override
            public void run() {
                mNetMusicManagerImpl.play(music);
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterPlay();
                }
            }
        });
    }

    /**
     * Plays only the first song and does not store the list; an empty list makes get(0) throw
     * IndexOutOfBoundsException on the worker thread.
     */
    public void playBatch(final List<NetMusicInfo> musicList) {
        execCommand(new Runnable() {
            @Override
            public void run() {
                mNetMusicManagerImpl.play(musicList.get(0));
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterPlay();
                }
            }
        });
    }

    public void pause() {
        Log.i(TAG, "pause");
        execCommand(new Runnable() {
            @Override
            public void run() {
                // The current song is read when the command runs on the worker, not when pause is
                // called.
                mNetMusicManagerImpl.pause(mNetMusicManagerImpl.getCurrMusicInfo());
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterPause();
                }
            }
        });
        // Fires afterPause on the caller thread right away, before the worker has paused, in
        // addition to the worker's own notification.
        restoreListenerIterator();
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().afterPause();
        }
    }

    public void replay() {
        Log.i(TAG, "replay");
        execCommand(new Runnable() {
            @Override
            public void run() {
                // rePlay acts on whichever song is current when the worker runs.
                mNetMusicManagerImpl.rePlay(mNetMusicManagerImpl.getCurrMusicInfo());
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterReplay();
                }
            }
        });
        restoreListenerIterator();
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().afterReplay();
        }
    }

    public void next() {
        Log.i(TAG, "next");
        execCommand(new Runnable() {
            @Override
            public void run() {
                // Advances from the song current at run time; the manager chooses the following
                // one.
                mNetMusicManagerImpl.next(mNetMusicManagerImpl.getCurrMusicInfo());
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterNext();
                }
            }
        });
        restoreListenerIterator();
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().afterNext();
        }
    }

    public void prev() {
        Log.i(TAG, "prev");
        execCommand(new Runnable() {
            @Override
            public void run() {
                mNetMusicManagerImpl.prev(mNetMusicManagerImpl.getCurrMusicInfo());
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().afterPre();
                }
            }
        });
        restoreListenerIterator();
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().afterPre();
        }
    }

    /**
     * onSeekStart fires on the caller thread; the seek and onSeekEnd follow on the worker.
     */
    public void seekTo(final int progress) {
        restoreListenerIterator();
        while (mListenerIterator.get().hasNext()) {
            mListenerIterator.get().next().onSeekStart();
        }
        execCommand(new Runnable() {
            @Override
            public void run() {
                mNetMusicManagerImpl.seekTo(progress);
                restoreListenerIterator();
                while (mListenerIterator.get().hasNext()) {
                    mListenerIterator.get().next().onSeekEnd();
                }
            }
        });
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        // Called directly on the caller thread, without clearing or waiting for queued commands.
        mNetMusicManagerImpl.stop(true);
    }

    public void release() {
        mNetMusicManagerImpl.release();
    }

    public void reset() {
        mNetMusicManagerImpl.reset();
    }

    /**
     * These accessors delegate straight to the manager without going through the worker queue.
     */
    public PlayState getCurrentPlayState() {
        return mNetMusicManagerImpl.getCurrPlayStatus();
    }

    public void setMusicData(List<NetMusicInfo> netMusicInfos) {
        mNetMusicManagerImpl.setMusicData(netMusicInfos);
    }

    public List<NetMusicInfo> getMusicData() {
        return mNetMusicManagerImpl.getMusicData();
    }

    public NetMusicInfo getCurrentMusic() {
        return mNetMusicManagerImpl.getCurrMusicInfo();
    }

    public NetMusicInfo getNextMusic() {
        return mNetMusicManagerImpl.getNextMusicInfo();
    }

    public NetMusicInfo getPreMusic() {
        return mNetMusicManagerImpl.getPreMusicInfo();
    }

    public void setPlayModeSelfEnable(boolean isEnable) {
        mNetMusicManagerImpl.setPlayModeSelfEnable(isEnable);
    }

    public boolean isPlayModeSelfEnable() {
        return mNetMusicManagerImpl.isPlayModeSelfEnable();
    }

    public void setPlayMode(PlayMode playMode) {
        mNetMusicManagerImpl.setPlayMode(playMode);
    }

    public PlayMode getPlayMode() {
        return mNetMusicManagerImpl.getPlayMode();
    }

    public void setCurrentMusic(NetMusicInfo curMusicInfo) { mNetMusicManagerImpl.setCurrentMusic(curMusicInfo); }
}
