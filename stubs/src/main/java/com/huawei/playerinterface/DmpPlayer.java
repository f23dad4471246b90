/*
 * Stand-in for the Huawei player SDK (not available here): a plain player over Android's
 * MediaPlayer. prepare() prepares in the background and calls the OnPreparedListener; start()
 * also tells the OnBufferingUpdateListener that playing started. seekTo(ms, 1) plays from there,
 * any other mode only moves. Before the player is prepared (and after stop or release) it has
 * no duration (-1), stands at 0, is not playing, and pause, stop and seekTo do nothing. A source
 * that can't be opened, and a prepare without a source, reach the OnErrorListener with
 * MediaPlayer.MEDIA_ERROR_UNKNOWN.
 */
package com.huawei.playerinterface;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;

public class DmpPlayer {

	public interface OnPreparedListener {
		void onPrepared(DmpPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(DmpPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(DmpPlayer mp, int what, int extra, Object obj);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(DmpPlayer mp, int percent);

		void onStartPlaying(DmpPlayer mp);
	}

	private final MediaPlayer player = new MediaPlayer();
	private boolean hasSource;
	private boolean prepared;
	private boolean released;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnBufferingUpdateListener onBuffering;

	DmpPlayer() {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (onPrepared != null) {
					onPrepared.onPrepared(DmpPlayer.this);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompletion != null) {
					onCompletion.onCompletion(DmpPlayer.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				prepared = false;
				return error(what, extra);
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (onBuffering != null) {
					onBuffering.onBufferingUpdate(DmpPlayer.this, percent);
				}
			}
		});
	}

	private boolean error(int what, int extra) {
		return onError != null && onError.onError(this, what, extra, null);
	}

	public void setDataSource(Context context, String url) {
		if (released) {
			return;
		}
		try {
			player.reset();
			prepared = false;
			player.setDataSource(context, Uri.parse(url));
			hasSource = true;
		} catch (Exception e) {
			hasSource = false;
			error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void setDisplay(SurfaceView view) {
		if (!released) {
			player.setDisplay(view.getHolder());
		}
	}

	public void prepare() {
		if (released) {
			return;
		}
		if (!hasSource) {
			error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		try {
			player.prepareAsync();
		} catch (IllegalStateException e) {
			error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void start() {
		if (!prepared) {
			return;
		}
		player.start();
		if (onBuffering != null) {
			onBuffering.onStartPlaying(this);
		}
	}

	public void pause() {
		if (prepared) {
			player.pause();
		}
	}

	public void stop() {
		if (prepared) {
			player.stop();
			prepared = false;
		}
	}

	public void release() {
		if (!released) {
			released = true;
			prepared = false;
			hasSource = false;
			player.release();
		}
	}

	/** Moves to ms; mode 1 plays from there. */
	public void seekTo(int ms, int mode) {
		if (!prepared) {
			return;
		}
		player.seekTo(ms);
		if (mode == 1 && !player.isPlaying()) {
			start();
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBuffering = listener;
	}
}
