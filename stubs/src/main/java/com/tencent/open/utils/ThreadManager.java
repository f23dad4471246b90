/*
 * Stand-in for the QQ share SDK (not available here): its thread helper, of which the app uses
 * the handler of the main thread.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadManager {

	private ThreadManager() {
	}

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
