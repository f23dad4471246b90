package com.garvezo.openx.util;

import java.util.Locale;

/**
 * Text helpers of the player screens (video, variety, animation).
 */
public class StringUtil {

	/**
	 * A play position in milliseconds as mm:ss, rounded to the nearest second, the way the video
	 * plug-in's VideoController shows it: 125600 ms gives "02:06". From one hour up only the
	 * minutes within the hour appear.
	 */
	public static String formatLongToTimeStr(Long time) {
		int timeMs = time.intValue();
		int second = timeMs / 1000;
		if (timeMs % 1000 >= 500) {
			second++;
		}
		int minute = second / 60 % 60;
		second = second % 60;
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}
}
