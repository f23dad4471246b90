/*
 * Entry point for downloads. It is a lazily built singleton that owns a shared cached thread pool
 * and a map of tasks keyed by download id, and it wraps the database helper calls for task
 * records. Default creates the instance on the first call and queues the Validator on every call.
 * start checks a request and runs a new DownloadTask on the pool. stop flags a task and drops it
 * from the map, and cancel also deletes its task and thread records.
 */
package com.plugin.dmr;

import android.content.Context;
import android.util.Log;

import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.bean.DownloadThreadInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.network.DownloadTask;
import com.plugin.dmr.network.MyDownloadListener;
import com.plugin.dmr.network.MyDownloadingCountChanagedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
	public static final String TAG = "DownloadManager";
	// MimeType
	public static final String MIME_TYPE_OTHER = "mime_type_other";
	public static final String MIME_TYPE_AUDIO = "mime_type_audio";
	public static final String MIME_TYPE_BOOK = "mime_type_book";
	public static final String MIME_TYPE_CARTOON = "mime_type_cartoon";
	public static final String MIME_TYPE_PICTURE = "mime_type_picture";
	public static final String MIME_TYPE_VIDEO = "mime_type_video";
	public static final String MIME_TYPE_APK = "mime_type_apk";
	private Context mContext;
	private String mDownloadDestination;
	private static DownloadManager mInstance;
	/**
	 * Static and shared by all instances; getThreadPool creates it on demand, so init fills it
	 * only when it is still null.
	 */
	private static ExecutorService mExecutor;
	private HashMap<String, DownloadTask> mTasks;
	/**
	 * Built once from the first context and reused by every later call to Default.
	 */
	private static Validator mValidator;

	/**
	 * Private, so it is reached only through Default; the validator is created here but first runs
	 * in Default, because the pool it needs is made in init.
	 */
	private DownloadManager(Context context) {
		this.mContext = context;
		if(mValidator == null){
			mValidator = new Validator(mContext);//检测数据库中不完整的数据
		}
		init();
	}

	public void setStoragePath(String path) {
		this.mDownloadDestination = path;
	}

	public String getStoragePath() {
		return mDownloadDestination;
	}

	/**
	 * Returns the live map itself, so a caller's changes affect stop and the duplicate check in
	 * start.
	 */
	public Map<String, DownloadTask> getTasks() {
		return mTasks;
	}

	/**
	 * Only tasks present in mTasks get the listener; for an unknown id the listener is logged and
	 * dropped.
	 */
	public void addListener(String downloadId, MyDownloadListener idl) {
		DownloadTask runTask = mTasks.get(downloadId);
		if (runTask != null) {
			runTask.addListener(idl);
		} else {
			Log.i(TAG, "addListener # not task to register listener.");
		}
	}

	/**
	 * Registered statically on DownloadTask, so the listener is shared rather than tied to one
	 * task.
	 */
	public void addDownloadingCountChangedListener(
			MyDownloadingCountChanagedListener listener) {
		DownloadTask.addDownloadCountChangedListener(listener);
	}

	private void init() {
		if (mExecutor == null) {
			mExecutor = getThreadPool();
		}
		mTasks = new HashMap<String, DownloadTask>();
	}

	public ExecutorService getThreadPool() {
		if (mExecutor == null)
			mExecutor = Executors.newCachedThreadPool();
		return mExecutor;
	}

	/**
	 * The context is kept only from the first call, and later contexts are ignored; every call,
	 * not just the first, submits the validator again, so stale records are rechecked each time.
	 */
	public static DownloadManager Default(Context context) {
		if (mInstance == null) {
			mInstance = new DownloadManager(context);
		}
		mExecutor.execute(mValidator);//检测数据库中不完整的数据
		return mInstance;
	}

	/**
	 * Returns silently, with only a log, on an invalid request or an id already in mTasks; the
	 * listener is attached before execute so it is in place when the task starts running.
	 */
	public void start(Request req, MyDownloadListener idl) {
		// Check整个请求是否符合规则
		if (!req.isValid()) {
			Log.e(TAG, "Download request no valid!");
			return;
		}
		String downloadId = req.rqDownloadId;
		// 相同ID的任务尚未结束时不重复下载
		if (mTasks.containsKey(downloadId)) {
			Log.w(TAG, "task has not finished!");
			return;
		}
		DownloadTask task = new DownloadTask(mContext, req);
		task.addListener(idl);
		mExecutor.execute(task);
	}

	/**
	 * An unknown id is a no-op; the stop flag is set before the entry is removed, so the same id
	 * can be started again.
	 */
	public void stop(String reqId) {
		if (mTasks.containsKey(reqId)) {
			mTasks.get(reqId).setStoped(true);
			mTasks.remove(reqId);
		}
	}

	/**
	 * Stops the task first so it halts before its records go; thread rows are deleted only when a
	 * task record exists and thread rows are found for the id.
	 */
	public void cancel(String reqId) {
		// Check if the task is started
		stop(reqId);
		// Delete from database
		DownloadTaskInfo task = DAOHelper.Default(mContext)
				.queryDownloadTaskByDownloadId(reqId);
		if (task != null) {
			// delete database records
			DAOHelper.Default(mContext).deleteTaskInfo(task);
			List<DownloadThreadInfo> infos = DAOHelper.Default(mContext)
					.queryDownloadThreadsByDownloadId(reqId);
			if (infos == null || infos.size() == 0) {
				return;
			}
			// delete the thread records
			deleteThreadInfos(mContext, infos);
		}
	}

	public DownloadTaskInfo queryDownloadTaskByDownloadId(String downloadId) {
		return DAOHelper.Default(mContext)
				.queryDownloadTaskByDownloadId(downloadId);
	}

	public List<DownloadTaskInfo> queryDownloadTaskByDownloadIds(
			String... downloadIds) {
		return DAOHelper.Default(mContext).queryDownloadTasksByDownloadIds(
				downloadIds);
	}

	public int updateDownloadTaskByDownloadId(DownloadTaskInfo info) {
		return DAOHelper.Default(mContext).updateTaskInfo(info);
	}

	/**
	 * A null list is a no-op; each item costs one delete call, by its threadId.
	 */
	public void deleteThreadInfos(Context context,
			List<DownloadThreadInfo> infos) {
		if (infos != null) {
			for (DownloadThreadInfo info : infos) {
				DAOHelper.Default(context).deleteThreadInfoByThreadId(
						info.threadId);
			}
		}
	}

	/**
	 * Counts from the database rather than mTasks. For example, three records with statuses
	 * running, paused and success give 2.
	 */
	public synchronized int getDownloadingCount() {
		List<DownloadTaskInfo> tasks = DAOHelper.Default(mContext)
				.queryAllDownloadTasks();
		int count = 0;
		for (DownloadTaskInfo info : tasks) {
			// 192: running task
			// 193: paused task
			// 190: pending task
			if (info.isRunning() || info.isPause() || info.isPending()) {
				count++;
			}
		}
		return count;
	}
}
