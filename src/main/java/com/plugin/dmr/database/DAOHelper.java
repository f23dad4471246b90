/*
 * Reads and writes two tables through one DownloadDB: "downloads" has one row per download task
 * and "threads" has one row per downloaded part. Query methods walk a cursor row by row into
 * DownloadTaskInfo or DownloadThreadInfo objects. They return an empty list, or null for the
 * single-row lookups, when nothing matches or the query throws. Write methods copy bean fields
 * into ContentValues. Task rows are matched by _ID and thread rows by the thread id column. One
 * shared instance is built on the first call to Default.
 */
package com.plugin.dmr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.plugin.dmr.bean.DownloadTaskInfo;
import com.plugin.dmr.bean.DownloadThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class DAOHelper {

	/**
	 * Created on the first call to Default and reused by every later call.
	 */
	private static DAOHelper instance;
	/**
	 * Every method of this class goes through this one DownloadDB.
	 */
	private DownloadDB db;

	private DAOHelper(Context mContext) {
		db = new DownloadDB(mContext);
	}

	/**
	 * Only the context of the first call is used to build the helper; later calls return that same
	 * object whatever context they pass.
	 */
	public static DAOHelper Default(Context mContext) {
		if (instance == null) {
			instance = new DAOHelper(mContext);
		}
		return instance;
	}
	
	/**
	 * 查询DwonloadTaskinfo
	 */
	public List<DownloadTaskInfo> queryDownloadTasksByDownloadId(String downloadId) {

		// The id is bound to the ? placeholder as an argument, so it is never pasted into the SQL
		// text.
		String selection = Downloads.COLUMN_DOWNLOAD_ID + "=?";
		String[] selectionArgs = { downloadId };
		
		List<DownloadTaskInfo> downloadTaskInfos = new ArrayList<DownloadTaskInfo>();
		try {
			// Rows come back in ascending _ID order.
			Cursor cursor = db.query("downloads", null, selection, selectionArgs, null, null, Downloads._ID);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and the list stays empty.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// DownloadTaskInfo builds itself from the row the cursor is on, so the cursor must
				// be advanced only after this call.
				downloadTaskInfos.add(new DownloadTaskInfo(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}

		// If the query or a row read throws, the rows gathered up to that point are returned.
		return downloadTaskInfos;
	}
	
	public List<DownloadTaskInfo> queryAllDownloadTasks(){
		List<DownloadTaskInfo> downloadTaskInfos = new ArrayList<DownloadTaskInfo>();
		try {
			// The " desc" order puts the highest _ID first, the reverse of the other task queries.
			Cursor cursor = db.query("downloads", null, null, null, null, null, Downloads._ID + " desc");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				downloadTaskInfos.add(new DownloadTaskInfo(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}

		return downloadTaskInfos;
	}
	/**
	 * 查询DwonloadTaskinfo
	 */
	public DownloadTaskInfo queryDownloadTaskByDownloadId(String downloadId) {
		// Reuses the list query, so the row with the lowest _ID wins when several share the
		// download id.
		List<DownloadTaskInfo> infos = queryDownloadTasksByDownloadId(downloadId);
		if (!infos.isEmpty()) {
			return infos.get(0);
		}
		return null;
	}

	
	/**
	 * With no ids the method returns an empty list without querying.
	 */
	public List<DownloadTaskInfo> queryDownloadTasksByDownloadIds(String... downloadIds){
		if (downloadIds.length == 0)
			return new ArrayList<DownloadTaskInfo>();
		StringBuffer selection = new StringBuffer();
		// Builds one placeholder per id, joined by OR; three ids give "column_downloadId=? OR
		// column_downloadId=? OR column_downloadId=?".
		for(int i=0;i<downloadIds.length;i++){
			if(i>0)
				selection.append(" OR ");
			
			selection.append(Downloads.COLUMN_DOWNLOAD_ID + "=?");
		}
		// The ids array becomes the argument array as it is, so the placeholder count always
		// equals the argument count.
		String selectionArgs[] = downloadIds;
		
		List<DownloadTaskInfo> downloadTaskInfos = new ArrayList<DownloadTaskInfo>();
		try {
			Cursor cursor = db.query("downloads", null, selection.toString(), selectionArgs, null, null, Downloads._ID);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				downloadTaskInfos.add(new DownloadTaskInfo(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}

		return downloadTaskInfos;
	}
	
	

	/**
	 * 查询DwonloadThreadInfo
	 */
	public List<DownloadThreadInfo> queryDownloadThreadsByDownloadId(String downloadId) {

		String selection = Downloads.COLUMN_DOWNLOAD_ID + "=?";
		String[] selectionArgs = { downloadId };
		// Declared outside the try so the cursor is closed below even when reading a row throws.
		Cursor cursor = null;
		
		List<DownloadThreadInfo> threadInfos = new ArrayList<DownloadThreadInfo>();
		try {
			cursor = db.query("threads", null, selection, selectionArgs, null, null, Downloads._ID);			
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				threadInfos.add(new DownloadThreadInfo(cursor));
				cursor.moveToNext();
			}

		} catch (Exception e) {

		}
		if (cursor != null)
			cursor.close();
		return threadInfos;
	}

	/**
	 * 插入一条DwonloadThreadInfo记录
	 */
	public long insertThreadInfo(DownloadThreadInfo mThreadInfo) {

		ContentValues values = new ContentValues();
		
		values.put(Downloads.COLUMN_DOWNLOAD_ID, mThreadInfo.downloadId);
		values.put(Downloads.COLUMN_TB_THREAD_END, mThreadInfo.endPos);
		// The part file is stored by absolute path, so localFile must be set before the insert.
		values.put(Downloads.COLUMN_TB_THREAD_FILE_PATH, mThreadInfo.localFile.getAbsolutePath());
		values.put(Downloads.COLUMN_TB_THREAD_ID, mThreadInfo.threadId);
		values.put(Downloads.COLUMN_TB_THREAD_START, mThreadInfo.startPos);
		values.put(Downloads.COLUMN_TB_THREAD_URL_BASE, mThreadInfo.baseUrl);
		values.put(Downloads.COLUMN_TB_THREAD_URL_REAL, mThreadInfo.realUrl);
		
		
		
		return db.insert("threads", values);
	}

	/**
	 * 删除DwonloadThreadInfo
	 */
	public int deleteThreadInfoByThreadId(String threadId) {

		// Matches on the thread id column, not _ID; the count of deleted rows is returned.
		String where = Downloads.COLUMN_TB_THREAD_ID + "=?";
		String[] whereArgs = { String.valueOf(threadId) };

		return db.delete("threads", where, whereArgs);
	}

	/**
	 * 查询DwonloadThreadInfo
	 */
	public DownloadThreadInfo queryThreadInfoByThreadId(String threadId) {

		String selection = Downloads.COLUMN_TB_THREAD_ID + "=?";
		String[] selectionArgs = { String.valueOf(threadId) };
		
		DownloadThreadInfo threadInfo = null;
		try {
			Cursor cursor = db.query("threads", null, selection, selectionArgs, null, null, Downloads._ID);
			
			// Only the first matching row is used; null is returned when there is none.
			if (cursor.moveToFirst()) {
				threadInfo = new DownloadThreadInfo(cursor);
			}
			cursor.close();
		} catch (Exception e) {

		}
		
		return threadInfo;
	}

	/**
	 * 更新一条DwonloadThreadInfo记录
	 */
	public int updateThreadInfo(DownloadThreadInfo mThreadInfo) {

		// Every thread column is rewritten; callers use this to save an advanced startPos for a
		// later resume.
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_DOWNLOAD_ID, mThreadInfo.downloadId);
		values.put(Downloads.COLUMN_TB_THREAD_END, mThreadInfo.endPos);
		values.put(Downloads.COLUMN_TB_THREAD_FILE_PATH, mThreadInfo.localFile.getAbsolutePath());
		values.put(Downloads.COLUMN_TB_THREAD_ID, mThreadInfo.threadId);
		values.put(Downloads.COLUMN_TB_THREAD_START, mThreadInfo.startPos);
		values.put(Downloads.COLUMN_TB_THREAD_URL_BASE, mThreadInfo.baseUrl);
		values.put(Downloads.COLUMN_TB_THREAD_URL_REAL, mThreadInfo.realUrl);

		String where = Downloads.COLUMN_TB_THREAD_ID + "=?";
		String[] whereArgs = { String.valueOf(mThreadInfo.threadId) };

		
		return db.update("threads", values, where, whereArgs);
	}

	/**
	 * 删除TaskInfo记录
	 */
	public int deleteTaskInfo(DownloadTaskInfo task) {

		// Matches the task's own _ID, not its download id; rows in "threads" are left alone.
		String where = Downloads._ID + "=?";
		String[] whereArgs = { String.valueOf(task.id) };
		
		return db.delete("downloads",where, whereArgs);
	}

	/**
	 * 更新DwonloadTaskInfo
	 */
	public int updateTaskInfo(DownloadTaskInfo info) {
		// The same fields as the insert are written, except _DATA, which keeps the value it was
		// given at insert.
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_COOKIE_DATA, info.dlCookiedata);
		values.put(Downloads.COLUMN_CURRENT_BYTES, info.dlCurrentBytes);
		values.put(Downloads.COLUMN_URI, info.dlUri);
		values.put(Downloads.COLUMN_DESCRIPTION, info.dlDescription);
		values.put(Downloads.COLUMN_TOTAL_BYTES, info.dlTotalBytes);
		values.put(Downloads.COLUMN_TITLE, info.dlTitle);
		values.put(Downloads.COLUMN_STATUS, info.dlStatus);
		values.put(Downloads.COLUMN_DESTINATION, info.dlDestination);
		values.put(Downloads.COLUMN_DOWNLOAD_ID, info.dlDownloadId);
		values.put(Downloads.COLUMN_FILE_NAME_HINT, info.dlHint);
		values.put(Downloads.COLUMN_LAST_MODIFICATION, info.dlLastmod);
		values.put(Downloads.COLUMN_MIME_TYPE, info.dlMimetype);
		values.put(Downloads.COLUMN_OBLIGATE_1, info.dlObligate_1);
		values.put(Downloads.COLUMN_OBLIGATE_2, info.dlObligate_2);
		values.put(Downloads.COLUMN_OBLIGATE_3, info.dlObligate_3);
		values.put(Downloads.COLUMN_OBLIGATE_4, info.dlObligate_4);	
		values.put(Downloads.COLUMN_OBLIGATE_5, info.dlObligate_5);		
		
		
		
		
		String where = Downloads._ID + "=?";
		String[] whereArgs = { String.valueOf(info.id) };
		
		return db.update("downloads", values, where, whereArgs);
	}

	/**
	 * 添加TaskInfo记录
	 */
	public long insertDownloadTaskInfo(DownloadTaskInfo mDownloadTaskinfo){
		
		// The task's id field is not written; the returned value comes from db.insert.
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_COOKIE_DATA, mDownloadTaskinfo.dlCookiedata);
		values.put(Downloads.COLUMN_CURRENT_BYTES,mDownloadTaskinfo.dlCurrentBytes);
		values.put(Downloads.COLUMN_TITLE, mDownloadTaskinfo.dlTitle);
		values.put(Downloads.COLUMN_DESCRIPTION, mDownloadTaskinfo.dlDescription);
		values.put(Downloads.COLUMN_DESTINATION, mDownloadTaskinfo.dlDestination);
		values.put(Downloads.COLUMN_STATUS, mDownloadTaskinfo.dlStatus);
		values.put(Downloads.COLUMN_DOWNLOAD_ID, mDownloadTaskinfo.dlDownloadId);
		values.put(Downloads.COLUMN_FILE_NAME_HINT, mDownloadTaskinfo.dlHint);
		values.put(Downloads.COLUMN_LAST_MODIFICATION, mDownloadTaskinfo.dlLastmod);
		values.put(Downloads.COLUMN_URI, mDownloadTaskinfo.dlUri);
		values.put(Downloads._DATA, mDownloadTaskinfo.dlData);
		values.put(Downloads.COLUMN_TOTAL_BYTES, mDownloadTaskinfo.dlTotalBytes);	
		values.put(Downloads.COLUMN_MIME_TYPE, mDownloadTaskinfo.dlMimetype);	
		values.put(Downloads.COLUMN_OBLIGATE_1, mDownloadTaskinfo.dlObligate_1);
		values.put(Downloads.COLUMN_OBLIGATE_2, mDownloadTaskinfo.dlObligate_2);
		values.put(Downloads.COLUMN_OBLIGATE_3, mDownloadTaskinfo.dlObligate_3);
		values.put(Downloads.COLUMN_OBLIGATE_4, mDownloadTaskinfo.dlObligate_4);	
		values.put(Downloads.COLUMN_OBLIGATE_5, mDownloadTaskinfo.dlObligate_5);
		
		return db.insert("downloads", values);
	}
}
