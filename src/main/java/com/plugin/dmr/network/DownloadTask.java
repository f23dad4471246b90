/*
 * Runs one download request on its own background thread. It checks the database and the manager's
 * task registry, then either creates a task row from the server's reported length or reloads the
 * stored row and byte ranges, and hands each range to a DownloadMutipleThread on the manager's
 * thread pool. Workers call back through the ITaskListener methods here, which add up progress,
 * write status and byte counts to the database and pass events to per-task listeners. A latch
 * counts outstanding workers, and a static set of count listeners gets the manager's downloading
 * count when a task starts running, finishes or fails.
 */
package com.plugin.dmr.network;

import android.content.Context;
import android.util.Log;

import com.plugin.dmr.DownloadManager;
import com.plugin.dmr.Iinterface.ITaskListener;
import com.plugin.dmr.Request;
import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.bean.DownloadThreadInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.database.Downloads;
import com.plugin.dmr.util.FileUtils;
import com.plugin.dmr.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;

public class DownloadTask
        extends Thread
        implements ITaskListener {
    private static final String TAG = "DownloadTask";

    private static final long BIG_FILE_BYTES = 10 * 1024 * 1024;

    private final boolean MUTIPLE_THREAD = false;
    /**
     * Static, so it is shared by every task; the static initializer creates it at class load,
     * which lets listeners be added before any task exists.
     */
    private static ConcurrentSkipListSet<MyDownloadingCountChanagedListener> mCountChangedListeners;
    /**
     * Shared cursor over the count listeners, used only under the DownloadTask class lock in
     * notificateCountsChanaged.
     */
    private static Iterator<MyDownloadingCountChanagedListener> mCountChangedIterator;
    /**
     * A skip-list set orders and de-duplicates by compareTo, so listeners with the same name count
     * as one element.
     */
    private ConcurrentSkipListSet<MyDownloadListener> mListeners;
    /**
     * One cursor reused by every notification loop; resetIterator replaces it only when it is
     * missing or used up.
     */
    private Iterator<MyDownloadListener> mIterator;

    /**
     * Set only once run reaches the download or its error path; onStop and onError use it for the
     * registry and database lookups.
     */
    private String mDownloadId;
    private long mContentLength;
    /**
     * Bytes received across all ranges, seeded from the stored row's byte count and raised by
     * onProgressChanged.
     */
    private long mTotalProgress;
    private DownloadManager mDownloadManager;
    private DAOHelper mDbHelper;
    private Request mRequest;
    private Context mContext;

    private DownloadTaskInfo mDownloadTaskinfo;

    /**
     * Counts range workers still running: run does nothing while it is above zero, and onStop
     * treats zero as every worker being done.
     */
    private CountDownLatch mLatch;
    private boolean isStoped;

    public static void addDownloadCountChangedListener(MyDownloadingCountChanagedListener r) {
        // Removing first makes the new instance replace an existing listener with the same name
        // instead of being ignored by add.
        if (mCountChangedListeners.contains(r)) {
            mCountChangedListeners.remove(r);
        }
        mCountChangedListeners.add(r);
    }

    static {
        if (mCountChangedListeners == null) {
            mCountChangedListeners = new ConcurrentSkipListSet<MyDownloadingCountChanagedListener>();
        }
    }

    public DownloadTask(Context ctx, Request r) {
        mContext = ctx;
        mRequest = r;
        initTask(ctx);
    }

    private void initTask(Context con) {
        mListeners = new ConcurrentSkipListSet<MyDownloadListener>();
        mDbHelper = DAOHelper.Default(con);
        mDownloadManager = DownloadManager.Default(con);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // 判断是否已经有同名任务以等待？是否已经存在该任务
        if (mLatch != null && mLatch.getCount() > 0) {
            Log.d(TAG, "task has not finished.");
        } else {
            mDownloadTaskinfo = mDbHelper.queryDownloadTaskByDownloadId(mRequest.rqDownloadId);

            if (mDownloadTaskinfo != null && mDownloadTaskinfo.isSuccess()) {
                Log.d(TAG, "task has download finished.");
            } else {
                // Without a network the listeners get the error directly; nothing is registered or
                // written to the database.
                if (NetUtil.getNetWorkType(mContext) == NetUtil.NETWORK_NONE) {
                    // 当前无网络连接
                    resetIterator();
                    while (mIterator.hasNext()) {
                        MyDownloadListener r = mIterator.next();
                        r.onError(Downloads.STATUS_ERROR_NO_NET);
                    }
                    return;
                }

                // The registry is keyed by download id, so a second task for the same id stops
                // here and starts no workers.
                if (mDownloadManager.getTasks().containsKey(mRequest.rqDownloadId)) {

                    Log.i(TAG, "task has been exits");

                } else {
                    resetIterator();
                    while (mIterator.hasNext()) {
                        MyDownloadListener r = mIterator.next();
                        r.onPending();
                    }

                    // Registering before any network or database work lets a concurrent run for
                    // the same id see the entry and back off.
                    mDownloadManager.getTasks().put(mRequest.rqDownloadId, this);

                    if (mDownloadTaskinfo == null) {
                        try {
                            mDownloadTaskinfo = new DownloadTaskInfo();
                            HttpURLConnection conn = NetUtil.buildConnection(mRequest.rqUrl);
                            // The open-ended range asks for the whole body. The length is read as a
                            // long from the header, and a missing length ends the task with an error.
                            conn.setRequestProperty("Range", "bytes=0-");
                            String lengthField = conn.getHeaderField("Content-Length");
                            mContentLength = lengthField != null
                                    ? Long.parseLong(lengthField.trim()) : -1;
                            conn.disconnect();
                            if (mContentLength < 0) {
                                throw new IOException("content length unknown");
                            }
                            // A single range is used, so the split below yields the whole body.
                            // Example: length 5000 gives remainder 0 and eachSize 5000.
                            int threadCount = 1;
                            long remainder = mContentLength % threadCount;
                            long eachSize = (mContentLength - remainder) / threadCount;

                            initDownloadTaskInfo(mRequest, mContentLength, mDownloadTaskinfo);
                            mDownloadTaskinfo.dlStatus =
                                    String.valueOf(Downloads.STATUS_RUNNING);

                            // The row is stored as running before any worker starts, so the
                            // workers and onStop find it by download id.
                            mDbHelper.insertDownloadTaskInfo(mDownloadTaskinfo);

                            resetIterator();
                            while (mIterator.hasNext()) {
                                MyDownloadListener r = mIterator.next();
                                r.onRunning();
                            }
                            notificateCountsChanaged();

                            mTotalProgress = mDownloadTaskinfo.dlCurrentBytes;
                            mDownloadId = mDownloadTaskinfo.dlDownloadId;
                            // One count per worker started in the loop below.
                            mLatch = new CountDownLatch(threadCount);

                            for (int i = 0; i < threadCount; i++) {
                                long startPos = i * eachSize;
                                long endPos = startPos + eachSize - 1;
                                // The first range takes the remainder; with 5000 bytes and one
                                // range it is 0 to 0 + 5000 + 0 = 5000.
                                if (i == 0) {
                                    endPos = startPos + eachSize + remainder;
                                }

                                DownloadThreadInfo threadInfo = createDownloadThreadInfo(
                                        mDownloadTaskinfo, startPos, endPos);
                                // The flag passed is false for new ranges and true only for ranges
                                // reloaded from the database.
                                DownloadMutipleThread threadTask = new DownloadMutipleThread(mContext, this, mLatch,
                                        threadInfo, false, this);
                                mDownloadManager.getThreadPool().execute(threadTask);
                            }

                        } catch (IOException | NumberFormatException e) {
                            e.printStackTrace();
                            // Set here because the failure can come before mDownloadId is
                            // assigned, and onError needs it to clear the registry entry and look
                            // up the row, which is absent if it was never inserted.
                            mDownloadId = mRequest.rqDownloadId;
                            onError(Downloads.STATUS_ERROR_HTTP);
                        }

                    } else {
                        // Resume keeps the stored row: its total and byte count, so progress
                        // continues from the saved value rather than zero, and its destination, the
                        // file its stored ranges write to, even if the storage path has changed since.
                        mContentLength = mDownloadTaskinfo.dlTotalBytes;
                        mTotalProgress = mDownloadTaskinfo.dlCurrentBytes;
                        mDownloadId = mDownloadTaskinfo.dlDownloadId;

                        mDownloadTaskinfo.dlStatus =
                                String.valueOf(Downloads.STATUS_RUNNING);
                        mDbHelper.updateTaskInfo(mDownloadTaskinfo);
                        resetIterator();
                        while (mIterator.hasNext()) {
                            MyDownloadListener r = mIterator.next();
                            r.onRunning();
                        }
                        notificateCountsChanaged();

                        // Each stored range becomes one worker, and the latch count matches the
                        // number of rows.
                        List<DownloadThreadInfo> theadInfos = mDbHelper
                                .queryDownloadThreadsByDownloadId(mRequest.rqDownloadId);
                        Log.d(TAG, "threadInfos size : " + theadInfos.size());
                        // With no stored ranges one range is started over from zero for the whole
                        // length.
                        if (!theadInfos.isEmpty()) {
                            mLatch = new CountDownLatch(theadInfos.size());
                            for (DownloadThreadInfo threadInfo : theadInfos) {
                                Log.d(TAG, threadInfo.toString());
                                DownloadMutipleThread threadTask = new DownloadMutipleThread(mContext, this, mLatch,
                                        threadInfo, true, this);
                                mDownloadManager.getThreadPool().execute(threadTask);
                            }
                        } else {
                            Log.d(TAG, "theadInfos is empty");
                            // Progress restarts at zero to match a new range that starts at byte
                            // 0.
                            mTotalProgress = 0;
                            mLatch = new CountDownLatch(1);
                            DownloadThreadInfo threadInfo = createDownloadThreadInfo(
                                    mDownloadTaskinfo, 0, mContentLength);
                            DownloadMutipleThread threadTask = new DownloadMutipleThread(mContext, this, mLatch,
                                    threadInfo, false, this);
                            mDownloadManager.getThreadPool().execute(threadTask);
                        }

                    }
                }
            }
        }
    }

    private void resetIterator() {
        // Keeping a cursor that still has elements means a fresh one is taken only when a loop has
        // drained the previous one.
        if (mIterator == null || !mIterator.hasNext()) {
            mIterator = mListeners.iterator();
        }
    }

    public void addListener(MyDownloadListener r) {
        Log.i(TAG, "addListener  iscontained : " + mListeners.contains(r));
        // Listeners with the same name replace each other, so a listener re-added for this task
        // keeps only the newest instance.
        if (mListeners.contains(r)) {
            mListeners.remove(r);
        }
        boolean result = mListeners.add(r);
        Log.i(TAG, "addListener  add result : " + result);
    }

    private void initDownloadTaskInfo(Request r, long contentLength, DownloadTaskInfo taskinfo) {
        taskinfo.dlDownloadId = r.rqDownloadId;
        taskinfo.dlMimetype = r.rqMiniType;
        taskinfo.dlTitle = r.rqTitle;
        taskinfo.dlDescription = r.rqDescription;

        String path = FileUtils.getStoragePath(mContext);
        // When no storage path is returned, only id, mime type, title and description are filled,
        // and destination, URL and total keep their defaults.
        if (path != null) {
            File f = new File(FileUtils.getStoragePath(mContext),
                    FileUtils.getFileNameFromUrl(r.rqUrl, r.rqMiniType));

            taskinfo.dlDestination = f.getAbsolutePath();
            taskinfo.dlUri = r.rqUrl;
            taskinfo.dlMimetype = r.rqMiniType;
            taskinfo.dlTotalBytes = contentLength;
            taskinfo.dlObligate_1 = r.rqIcon;// 图标字段
            taskinfo.dlObligate_2 = r.rqContentId;// 资源ID
            taskinfo.dlObligate_3 = r.rqVersion;// 版本号
        }
    }

    public boolean isStoped() {
        return isStoped;
    }

    public void setStoped(boolean isStoped) {
        this.isStoped = isStoped;
    }

    /**
     * 创建下载详情
     */
    private DownloadThreadInfo createDownloadThreadInfo(DownloadTaskInfo info, long s, long e) {
        DownloadThreadInfo threadInfo = new DownloadThreadInfo();
        threadInfo.downloadId = info.dlDownloadId;
        // Both URLs start as the stored URI; the thread id is a random UUID so each range gets its
        // own key.
        threadInfo.baseUrl = info.dlUri;
        threadInfo.realUrl = info.dlUri;
        threadInfo.localFile = new File(info.dlDestination);
        threadInfo.startPos = s;
        threadInfo.endPos = e;
        threadInfo.threadId = UUID.randomUUID().toString();
        return threadInfo;
    }

    @Override
    public void onProgressChanged(int size) {
        // Called with the byte count a worker just wrote; listeners get the running total and the
        // full length, such as 3000 of 5000.
        mTotalProgress += size;
        resetIterator();
        while (mIterator.hasNext()) {
            MyDownloadListener r = mIterator.next();
            r.onProgress(mTotalProgress, mContentLength);
        }
    }

    @Override
    public void onStop() {
        // The row is read again so the stored copy, not the one held since run, is updated with
        // the current byte count.
        mDownloadTaskinfo = mDbHelper
                .queryDownloadTaskByDownloadId(mDownloadId);

        if (mDownloadTaskinfo != null) {
            mDownloadTaskinfo.dlCurrentBytes = mTotalProgress;
            // Only when every worker has counted down is the task removed from the registry and
            // marked paused; while workers remain, the stored status is left as it was.
            if (mLatch.getCount() == 0) {
                mDownloadManager.getTasks().remove(mDownloadId);
                mDownloadTaskinfo.dlStatus = String.valueOf(Downloads.STATUS_PAUSED_BY_APP);
            }

            // A complete download overrides the paused status: with length 5000 and total 5000 the
            // row becomes success and listeners get the destination path.
            if (mTotalProgress == mContentLength) {
                // DownloadFinish
                mDownloadTaskinfo.dlStatus = String.valueOf(Downloads.STATUS_SUCCESS);
                mDbHelper.updateTaskInfo(mDownloadTaskinfo);
                resetIterator();
                while (mIterator.hasNext()) {
                    MyDownloadListener r = mIterator.next();
                    r.onFinish(mDownloadTaskinfo.dlDestination);
                }
                notificateCountsChanaged();
            } else {

                // interrupt Stoped
                mDbHelper.updateTaskInfo(mDownloadTaskinfo);
                resetIterator();
                while (mIterator.hasNext()) {
                    MyDownloadListener r = mIterator.next();
                    r.onStop();
                }
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Removing the entry first lets a later run for the same id pass the registry check and
        // start again.
        mDownloadManager.getTasks().remove(mDownloadId);
        mDownloadTaskinfo = mDbHelper.queryDownloadTaskByDownloadId(mDownloadId);
        if (mDownloadTaskinfo != null) {
            // The status column holds the error code as its decimal string.
            mDownloadTaskinfo.dlStatus = String.valueOf(errorCode);
            mDbHelper.updateTaskInfo(mDownloadTaskinfo);
        }

        // notify listeners of the error
        resetIterator();
        while (mIterator.hasNext()) {
            MyDownloadListener r = mIterator.next();
            r.onError(errorCode);
        }
        notificateCountsChanaged();
    }

    private void notificateCountsChanaged() {
        // The lock on the class guards the static cursor, since every task shares it and may
        // notify from a different thread.
        synchronized (DownloadTask.class) {
            if (mCountChangedIterator == null || !mCountChangedIterator.hasNext()) {
                mCountChangedIterator = mCountChangedListeners
                        .iterator();
            }
            while (mCountChangedIterator.hasNext()) {
                MyDownloadingCountChanagedListener clistener = mCountChangedIterator.next();
                // Each listener gets the manager's current count, not a difference.
                clistener.onDownloadingCountChanged(mDownloadManager.getDownloadingCount());
            }
        }
    }
}
