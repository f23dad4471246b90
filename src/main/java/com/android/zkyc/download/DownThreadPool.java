package com.android.zkyc.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 漫画读取任务的线程池：任务依次执行；stoptask 中断正在执行的任务并丢弃排队的任务
 */
public class DownThreadPool {

	private static ExecutorService sPool;

	public static synchronized void execute(Runnable task) {
		if (sPool == null) {
			sPool = Executors.newSingleThreadExecutor();
		}
		sPool.execute(task);
	}

	public static synchronized void stoptask() {
		if (sPool != null) {
			sPool.shutdownNow();
			sPool = null;
		}
	}
}
