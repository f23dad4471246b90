/*
 * Queues request tasks on a single background thread, so they run one at a time in submission
 * order. A rejected task is printed and dropped.
 */
package com.melnevo.miguqingongsdk.network.http.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 任务线程池
 */
public class TaskExecutor
{
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	public static void execute(HttpRequestTask task)
	{
		try
		{
			if(executor != null)
			executor.execute(task);
		}
		catch(RejectedExecutionException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
