/*
 * Runs agent commands on one background thread, shared by all subclasses and started when the
 * class loads.
 */
package com.dalravik.plugin.music.client.agent;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class BaseAgent {
    private static final String TAG = "BaseAgent";
    private static final HandlerThread sWorkerThread = new HandlerThread(TAG);
    protected static final Handler sWorker;

    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    public void execCommand(Runnable runnable) {
        // Clears the pending commands of every agent, since sWorker is static, so only the newest
        // runs; a command already running continues.
        sWorker.removeCallbacksAndMessages(null);
        sWorker.post(runnable);
    }
}
