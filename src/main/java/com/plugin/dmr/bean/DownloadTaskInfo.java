/*
 * Record of one download task, either read from a task table row through a Cursor or filled by
 * hand, with status helpers. The Cursor constructor copies each column by name through the base
 * class readers. Every status helper compares the stored status string with the text form of a
 * Downloads constant, so a null status matches none of them. toString gives a bracketed,
 * multi-line dump in which null strings appear empty.
 */
package com.plugin.dmr.bean;

import android.database.Cursor;

import com.plugin.dmr.database.Downloads;

public final class DownloadTaskInfo extends DownloadBaseInfo{
	public String dlDownloadId;
	public String dlUri;
	public String dlMimetype;
	public String dlDestination;
	public String dlObligate_1;
	public String dlObligate_2;
	public String dlObligate_3;
	public String dlObligate_4;
	public String dlObligate_5;
	public String dlCookiedata;
	public String dlUseragent;
	/**
	 * Kept as text; helpers compare it with String.valueOf of a constant, so "07" would not match
	 * a constant of 7, whose text is "7".
	 */
	public String dlStatus;
	public String dlHint;
	public long dlTotalBytes;
	public long dlCurrentBytes;
	public String dlTitle;
	public String dlDescription;
	public String dlLastmod;
	public String dlData;
	/**
	 * Not read by the Cursor constructor, so it stays false unless set by hand.
	 */
	public boolean isAutoDownload = false;
	public DownloadTaskInfo(){
		
	}
	
	/**
	 * Every field except isAutoDownload comes from its named column, with the base id taken from
	 * "_id" and dlDownloadId from "column_downloadId".
	 */
	public DownloadTaskInfo(Cursor cursor) {
		this.id = getInt(cursor, "_id");
		this.dlUri = getString(cursor, "uri");
		this.dlCookiedata = getString(cursor,
				"cookiedata");
		this.dlCurrentBytes = getLong(cursor,
				"current_bytes");
		this.dlTotalBytes = getLong(cursor,
				"total_bytes");
		this.dlTitle = getString(cursor, "title");
		this.dlStatus = getString(cursor,
				"status");
		this.dlData = getString(cursor, "_data");
		this.dlDescription = getString(cursor,
				"description");
		this.dlDownloadId = getString(cursor,
				"column_downloadId");
		this.dlDestination = getString(cursor,
				"destination");
		this.dlHint = getString(cursor, "hint");
		this.dlLastmod = getString(cursor, "lastmod");
		this.dlMimetype = getString(cursor,
				"mimetype");
		this.dlUseragent = getString(cursor,
				"useragent");
		this.dlObligate_1 = getString(cursor,
				"column_obligate_1");
		this.dlObligate_2 = getString(cursor,
				"column_obligate_2");
		this.dlObligate_3 = getString(cursor,
				"column_obligate_3");
		this.dlObligate_4 = getString(cursor,
				"column_obligate_4");
		this.dlObligate_5 = getString(cursor,
				"column_obligate_5");
	}

	@Override
	public String toString() {
		// Fields are joined with "\r\n" and the last one has no trailing break; a null title
		// prints as "dlTitle:" with nothing after the colon.
		StringBuffer toString = new StringBuffer();
		toString.append("[");
		toString.append("id").append(":").append(id).append("\r\n");
		toString.append("dlDownloadId").append(":").append(dlDownloadId == null ? "" : dlDownloadId).append("\r\n");
		toString.append("dlUri").append(":").append(dlUri == null ? "" : dlUri).append("\r\n");
		toString.append("dlMimetype").append(":").append(dlMimetype == null ? "" : dlMimetype).append("\r\n");
		toString.append("dlDestination").append(":").append(dlDestination == null ? "" : dlDestination).append("\r\n");
		toString.append("dlStatus").append(":").append(dlStatus == null ? "" : dlStatus).append("\r\n");
		toString.append("dlHint").append(":").append(dlHint == null ? "" : dlHint).append("\r\n");
		toString.append("dlTotalBytes").append(":").append(dlTotalBytes).append("\r\n");
		toString.append("dlCurrentBytes").append(":").append(dlCurrentBytes).append("\r\n");
		toString.append("dlTitle").append(":").append(dlTitle == null ? "" : dlTitle).append("\r\n");
		toString.append("dlDescription").append(":").append(dlDescription == null ? "" : dlDescription).append("\r\n");
		toString.append("dlLastmod").append(":").append(dlLastmod == null ? "" : dlLastmod).append("\r\n");
		toString.append("dlCookiedata").append(":").append(dlCookiedata == null ? "" : dlCookiedata).append("\r\n");
		toString.append("dlUseragent").append(":").append(dlUseragent == null ? "" : dlUseragent).append("\r\n");
		toString.append("dlData").append(":").append(dlData == null ? "" : dlData).append("\r\n");
		toString.append("dlObligate_1").append(":").append(dlObligate_1 == null ? "" : dlObligate_1).append("\r\n");
		toString.append("dlObligate_2").append(":").append(dlObligate_2 == null ? "" : dlObligate_2).append("\r\n");
		toString.append("dlObligate_3").append(":").append(dlObligate_3 == null ? "" : dlObligate_3).append("\r\n");
		toString.append("dlObligate_4").append(":").append(dlObligate_4 == null ? "" : dlObligate_4).append("\r\n");
		toString.append("dlObligate_5").append(":").append(dlObligate_5 == null ? "" : dlObligate_5);
		toString.append("]");
		return toString.toString();
	}
	
	/**
	 * The Validator relies on this check to decide which records whose file is gone get deleted.
	 */
	public boolean isSuccess(){
		return String.valueOf(Downloads.STATUS_SUCCESS).equals(dlStatus);
	}
	
	/**
	 * Only the paused-by-app constant counts as paused here.
	 */
	public boolean isPause(){
		return String.valueOf(Downloads.STATUS_PAUSED_BY_APP).equals(dlStatus);
	}
	
	public boolean isRunning(){
		return String.valueOf(Downloads.STATUS_RUNNING).equals(dlStatus);
	}
	public boolean isPending(){
		return String.valueOf(Downloads.STATUS_PENDING).equals(dlStatus);
	}
	/**
	 * 496, 497 and 499 count as errors. 498 is not an error here.
	 */
	public boolean isError(){
		// Exactly three constants are checked; isInsufficientMemory tests a separate constant, and
		// any other status returns false.
		return String.valueOf(Downloads.STATUS_ERROR_HTTP).equals(dlStatus)||String.valueOf(Downloads.STATUS_ERROR_NO_NET).equals(dlStatus)||String.valueOf(Downloads.STATUS_ERROR_SDCARD_UNAVAILBLE).equals(dlStatus);
	}
	public boolean isInstalled(){
		return String.valueOf(Downloads.STATUS_APK_INSTALLED).equals(dlStatus);
	}
	public boolean isInsufficientMemory(){
		return String.valueOf(Downloads.STATUS_ERROR_INSUFFICIENT_SPACE).equals(dlStatus);
	}
	
}
