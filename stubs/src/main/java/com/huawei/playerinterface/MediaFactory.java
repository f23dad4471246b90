/*
 * Stand-in for the Huawei player SDK (not available here): makes players. Here there is one
 * decoder, Android's own MediaPlayer, for every kind of stream.
 */
package com.huawei.playerinterface;

import android.content.Context;

public final class MediaFactory {

	/** Android's MediaPlayer. */
	public static final int DECODER_SYSTEM = 0;

	private MediaFactory() {
	}

	/** The decoder for the stream at url. */
	public static int getAdapterDecoder(Context context, String url) {
		return DECODER_SYSTEM;
	}

	/** A player with the given decoder; when url is not null it is the player's source. */
	public static DmpPlayer create(Context context, int decoder, String url) {
		DmpPlayer player = new DmpPlayer();
		if (url != null) {
			player.setDataSource(context, url);
		}
		return player;
	}
}
