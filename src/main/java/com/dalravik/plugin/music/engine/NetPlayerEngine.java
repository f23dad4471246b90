/*
 * Wraps an Android MediaPlayer that is rebuilt on every play request and relays its prepare,
 * buffering, completion and error events to the caller's PlayCallback. play wires the listeners on
 * the fresh player, blocks in prepare(), then starts it. pause, rePlay, seekTo, stop and reset act
 * on whatever player the last play left; before the first play the player is null and they do
 * nothing. A single PlaybackProcess runnable, shared with play through mHandler, reports the
 * position through onTrackTime every 100 ms, starting one second after preparation.
 */
package com.dalravik.plugin.music.engine;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;

import android.util.Log;

@SuppressLint("NewApi")
public class NetPlayerEngine implements IPlayerEngine {

    private static final String TAG = "NetPlayerEngine";

    /**
     * Replaced by cleanUp on each play and null until the first one, which is why every control
     * method checks it first.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * One reusable poller: play cancels its pending posts and swaps its callback instead of
     * creating a new one.
     */
    private final PlaybackProcess playbackProcess = new PlaybackProcess();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the engine, and the position polling runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void init() {

    }

    @Override
    public boolean checkEngineStatus() {
        return false;
    }

    @Override
    public void start() {

    }

    /**
     * Leaves a fresh player in the Idle state on the music stream. An IllegalStateException from
     * reset or stop is ignored, so the finally block still releases the old player and drops the
     * reference before the new one is built.
     */
    private void cleanUp() {
        Log.i(TAG, "cleanUp");
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.reset();
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
            } finally {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void stop() {
        // Only a playing player is stopped; a paused one is left as it is.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    /**
     * Runs synchronously: prepare() blocks the calling thread while the source loads, then start()
     * begins playback. onPlayBefore fires before the old player is torn down. Any exception along
     * the way, such as a bad path in setDataSource or a failed prepare, is reported as onPlayError
     * with status -2, separate from the MediaPlayer what codes that the error listener passes on.
     */
    public void play(final String path, final PlayCallback callback) {
        Log.i(TAG, "play:" + path);
        try {
            if (callback != null) {
                callback.onPlayBefore(path);
            }
            cleanUp();
            mMediaPlayer.setDataSource(path);
            // Cancels polling left from the previous track so only one loop runs; polling restarts
            // after onPrepared.
            mHandler.removeCallbacks(playbackProcess);
            playbackProcess.setPlaybackCallback(new PlaybackCallback() {
                @Override
                public void onPlaybackTime(int current, int total) {
                    if (callback != null) {
                        callback.onTrackTime(current, total);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG,"onCompletion");
                    if (callback != null) {
                        callback.onPlayCompletion(path);
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG,"onPrepared:" + mp.getDuration() + ":" +mp.getAudioSessionId());
                    // Position reports begin one second after preparation and then repeat every
                    // 100 ms from PlaybackProcess.
                    mHandler.postDelayed(playbackProcess, 1000);
                    if (callback != null) {
                        callback.onPlayStart(path, mp.getDuration());
                    }
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.i(TAG,"onBufferingUpdate["+percent+"]");
                    if (callback != null) {
                        callback.onPlayBuffering(path, percent);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG,"onError["+what+"]");
                    if (callback != null) {
                        callback.onPlayError(path, what);
                    }
                    // Returning false marks the error as unhandled, so MediaPlayer also calls the
                    // completion listener, and onPlayCompletion follows onPlayError for the same
                    // path.
                    return false;
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            Log.i(TAG,"play-ok");
        } catch (Exception e) {
            Log.i(TAG,"error:"+e);
            if (callback != null) {
                callback.onPlayError(path, -2);
            }
        }
    }

    /**
     * Events from a single play call, each carrying that call's path; status is either a
     * MediaPlayer error what code or -2 when play itself throws.
     */
    public interface PlayCallback {

        void onPlayBefore(String path);// 开始播放

        void onPlayStart(String path, int dutation);// 开始播放(初次)

        void onPlayError(String path, int status);

        void onPlayCompletion(String path);

        void onPlayBuffering(String path, int bufferPerent);// 更新缓冲

        void onTrackTime(int mlSecondTime, int totalTime);// 更新时间

    }

    /**
     * current and total come from MediaPlayer and are in milliseconds.
     */
    public interface PlaybackCallback {

        void onPlaybackTime(int current, int total);

    }

    /**
     * 播放时间监控
     */
    class PlaybackProcess implements Runnable {

        /**
         * Replaced on each play, so ticks always reach the callback of the latest play call.
         */
        private PlaybackCallback callback;

        public void setPlaybackCallback(PlaybackCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Reports only while the position is below the duration, so nothing is sent at the
                // very end, but the loop keeps rescheduling itself.
                if (mMediaPlayer != null && mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration()
                        && callback != null) {
                    callback.onPlaybackTime(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                }
                // Rescheduling sits inside the try, so if a MediaPlayer call throws, for instance
                // on a released player, the loop ends until a later onPrepared posts it again.
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {
                Log.i(TAG, "PlaybackProcess-error:"+e.getMessage());
            }
        }
    }

    /**
     * Resumes the existing player with start() and does not reload the source.
     */
    public void rePlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        Log.i(TAG,"pause");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int progress) {
        if (mMediaPlayer != null) {
            // progress is a position in milliseconds, which is what MediaPlayer.seekTo expects.
            mMediaPlayer.seekTo(progress);
        }
    }
}
