/*
 * Record of one download thread's segment, holding its own id, the owning download id, base and
 * real URLs, start and end byte positions and a local file. It is built empty or from a Cursor
 * row. toString gives a bracketed dump in which null strings appear empty.
 */
package com.plugin.dmr.bean;

import android.database.Cursor;

import java.io.File;

public final class DownloadThreadInfo extends DownloadBaseInfo{
	/**
	 * Read from column "id", which is separate from the base id taken from "_id"; DownloadManager
	 * deletes thread rows by this value.
	 */
	public String threadId;
	public String baseUrl;
	public String realUrl;
	/**
	 * Read from "column_downloadId", the column DownloadManager queries when it gathers a
	 * download's thread rows.
	 */
	public String downloadId;
	public long startPos;
	public long endPos;
	public File localFile;
	
	public DownloadThreadInfo(){
		
	}
	
	public DownloadThreadInfo(Cursor cursor) {
		this.id = getInt(cursor, "_id");
		this.threadId = getString(cursor,
				"id");
		this.downloadId = getString(cursor,
				"column_downloadId");
		// The stored path is wrapped in a File directly, and toString later prints that File's
		// path.
		this.localFile = new File(getString(cursor,
				"file_path"));
		this.realUrl = getString(cursor, "real_url");
		this.baseUrl = getString(cursor, "base_url");
		this.startPos = getLong(cursor, "start");
		this.endPos = getLong(cursor, "end");
	}
	
	@Override
	public String toString(){
		StringBuffer toString = new StringBuffer();
		toString.append("[");
		toString.append("id").append(":").append(id).append("\r\n");
		toString.append("threadId").append(":").append(threadId == null ? "" : threadId).append("\r\n");
		toString.append("baseUrl").append(":").append(baseUrl == null ? "" : baseUrl).append("\r\n");
		toString.append("realUrl").append(":").append(realUrl == null ? "" : realUrl).append("\r\n");
		toString.append("downloadId").append(":").append(downloadId == null ? "" : downloadId).append("\r\n");
		toString.append("filePath").append(":").append(localFile == null ? "" : localFile).append("\r\n");
		toString.append("startPos").append(":").append(startPos).append("\r\n");
		toString.append("endPos").append(":").append(endPos);
		toString.append("]");
		return toString.toString();
	}
}
