/*
 * Downloads one byte range of a file on its own thread into a file shared with the other parts. It
 * asks realUrl for the range startPos to endPos and writes each buffer at its offset, reporting
 * every chunk to the listener. The part's row in the threads table is inserted on a fresh start
 * and deleted when the range is complete. On a stop, an end of stream or an exception, startPos is
 * advanced and saved so a later run can resume. On completion and on saving, it counts down the
 * shared latch and calls onStop.
 */
package com.plugin.dmr.network;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.dmr.Iinterface.ITaskListener;
import com.plugin.dmr.bean.DownloadThreadInfo;
import com.plugin.dmr.database.DAOHelper;
import com.plugin.dmr.database.Downloads;
import com.plugin.dmr.util.FileUtils;
import com.plugin.dmr.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;

/**
 * 下载工作单元线程类
 * 
 */

public class DownloadMutipleThread extends Thread {

	private static final String TAG = "DownloadTaskThread";

	private DownloadThreadInfo mThreadInfo;

	private CountDownLatch mLatch;

	private ITaskListener mListener;

	private DownloadTask mTask;

	private DAOHelper db;

	private Context mContext;

	private boolean mIsResume;

	public DownloadMutipleThread(Context mContext, DownloadTask task,
			CountDownLatch mLatch, DownloadThreadInfo mThreadInfo,
			boolean isResume,
			ITaskListener mListener) {
		super();
		this.mTask = task;
		this.mLatch = mLatch;
		this.mContext = mContext;
		this.mListener = mListener;
		this.mIsResume = isResume;
		this.mThreadInfo = mThreadInfo;
		db = DAOHelper.Default(mContext);
	}

	@Override
	public void run() {
		super.run();
		// Lowers this worker's priority so it competes less with foreground work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		int len = 0;
		long loadedSize = 0;

		try {
			conn = NetUtil.buildConnection(mThreadInfo.realUrl);
			// The range is inclusive at both ends: startPos 0 and endPos 1023 ask for
			// "bytes=0-1023", 1024 bytes.
			conn.addRequestProperty("Range", "bytes="
					+ mThreadInfo.startPos + "-" + mThreadInfo.endPos);
			raf = new RandomAccessFile(mThreadInfo.localFile,
					"rw");
			// A resumed thread already has its row, so a row is inserted only on a fresh
			// start; it is there before the answer, so a task that failed can be retried.
			if (!mIsResume) {
				db.insertThreadInfo(mThreadInfo);
			}
			// Both 206 and 200 are accepted; any other code is reported as an HTTP error.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				// Seeking to startPos makes each part land at its own offset in the shared file.
				raf.seek(mThreadInfo.startPos);
				byte[] buffer = new byte[4 * 1024];
				// With startPos 1000 and endPos 5000 the part counts as done once 4000 bytes have
				// been written.
				long max = mThreadInfo.endPos - mThreadInfo.startPos;
				
				// The stop flag is tested before each read, so a stop takes effect before the next
				// read, not in the middle of one.
				while (!mTask.isStoped() && (len = is.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					loadedSize += len;
					// Only the size of this chunk is passed, not the running total.
					mListener.onProgressChanged(len);					
					if (loadedSize >= max) {
						// Removing the row marks the part as finished, so the save below finds no
						// row and is skipped.
						db.deleteThreadInfoByThreadId(mThreadInfo.threadId);
						mLatch.countDown();
						mListener.onStop();
						break;
					}
				}
				// On a stop or an early end of stream, startPos is advanced by the bytes written and saved. This happens
				// only if the row still exists, which is not the case once the part has finished.
				if(mTask.isStoped() || len == -1){
					final DownloadThreadInfo threadInfo = db.queryThreadInfoByThreadId(mThreadInfo.threadId);
					if(threadInfo != null){
						// With startPos 1000 and 2500 bytes written, 3500 is saved as the next
						// run's start.
						mThreadInfo.startPos = mThreadInfo.startPos + loadedSize;
						db.updateThreadInfo(mThreadInfo);
						mLatch.countDown();
						mListener.onStop();
					}
				}				
			}else{
				// No row update is made in this branch, so the saved startPos stays as it was.
				mListener.onError(Downloads.STATUS_ERROR_HTTP);
				Log.d(TAG, "responseCode " +conn.getResponseCode());				
			}

		} catch (Exception e) {
			Log.w(TAG, e.getMessage() == null ? "" : e.getMessage());
			if(e != null){
				mListener.onError(Downloads.STATUS_ERROR_HTTP);
			}
			// Saves progress the same way as a stop, but only while the part's row still exists.
			final DownloadThreadInfo threadInfo = db.queryThreadInfoByThreadId(mThreadInfo.threadId);
			if(threadInfo != null){
				mThreadInfo.startPos = mThreadInfo.startPos + loadedSize;
				db.updateThreadInfo(mThreadInfo);
				mLatch.countDown();
				mListener.onStop();
			}
			if(!FileUtils.isSdcardAvailable()){
				mListener.onError(Downloads.STATUS_ERROR_SDCARD_UNAVAILBLE);
			}
			long avaiableSize = FileUtils.getSdcardAvailbleSize(mContext);
			if(avaiableSize < len){
				mListener.onError(Downloads.STATUS_ERROR_INSUFFICIENT_SPACE);
			}
		} finally {
			// Runs on every path so the stream, file and connection are released even after an
			// error.
			try {
				if (is != null)
					is.close();
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}
}
