package com.plugin.dmr.database;

import android.provider.BaseColumns;

/**
 * Column names and status codes for the downloads and threads tables. _ID comes from BaseColumns
 * and is the sort key of every DAOHelper query.
 */
public final class Downloads implements BaseColumns {

	/**
	 * The name of the data column.
	 */
	public static final String _DATA = "_data";
	/**
	 * The name of the column containing the URI of the data being downloaded.
	 */
	public static final String COLUMN_URI = "uri";
	/**
	 * The name of the column containing the description of the download.
	 */
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * The name of the column containing the destination of the download.
	 */
	public static final String COLUMN_DESTINATION = "destination";

	/**
	 * The name of the column containing the exact size of the file being
	 * downloaded.
	 */
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	/**
	 * The name of the column containing the size of the part of the file that
	 * has been downloaded so far.
	 */
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	/**
	 * The name of the column containing the current state of the download.
	 */
	public static final String COLUMN_STATUS = "status";
	/**
	 * The name of the column containing the file name hint of the download.
	 */
	public static final String COLUMN_FILE_NAME_HINT = "hint";
	/**
	 * The name of the column containing the MIME type of the downloaded data.
	 */
	public static final String COLUMN_MIME_TYPE = "mimetype";
	/**
	 * The name of the column containing the title of the unit of data be
	 * downloaded.
	 */
	public static final String COLUMN_TITLE = "title";

	/**
	 * Cookie DATA
	 */
	public static final String COLUMN_COOKIE_DATA = "cookiedata";
	/**
	 * The name of the column containing the last modification time of the data
	 * being downloaded.
	 */
	public static final String COLUMN_LAST_MODIFICATION = "lastmod";

	public static final String COLUMN_USER_AGENT = "useragent";

	/**
	 * downloads 表的下载ID列，每一次下载都是有一个唯一的ID标志其特性
	 */
	public static final String COLUMN_DOWNLOAD_ID = "column_downloadId";

	/**
	 * 
	 * Cclumn_dobligate_1 预留字段，可以保存任何信息
	 */
	public static final String COLUMN_OBLIGATE_1 = "column_obligate_1";

	/**
	 * 
	 * Cclumn_obligate_2 预留字段，可以保存任何信息
	 */
	public static final String COLUMN_OBLIGATE_2 = "column_obligate_2";
	/**
	 * 
	 * Cclumn_obligate_3 预留字段，可以保存任何信息
	 */
	public static final String COLUMN_OBLIGATE_3 = "column_obligate_3";
	/**
	 * 
	 * Cclumn_obligate_4 预留字段，可以保存任何信息
	 */
	public static final String COLUMN_OBLIGATE_4 = "column_obligate_4";
	/**
	 * 
	 * Cclumn_obligate_5 预留字段，可以保存任何信息
	 */
	public static final String COLUMN_OBLIGATE_5 = "column_obligate_5";

	/**
	 * 
	 * Table download 表名称
	 */
	public static final String DB_TABLE_DOWNLOAD = "downloads";

	/**
	 * 
	 * Table thread 表名称
	 */
	public static final String DB_TABLE_THREAD = "threads";

	/**
	 * threads 表的列
	 */
	public static final String COLUMN_TB_DOWNLOAD_ID = "column_downloadId";
	/**
	 * start and end are byte offsets into the local file. The download thread requests bytes start
	 * to end, and on a stop or failure it saves start advanced by the bytes written, so a resumed
	 * thread picks up from there.
	 */
	public static final String COLUMN_TB_THREAD_END = "end";
	public static final String COLUMN_TB_THREAD_FILE_PATH = "file_path";
	/**
	 * Per-thread identifier used by thread lookups, updates and deletes. It is separate from
	 * BaseColumns._ID.
	 */
	public static final String COLUMN_TB_THREAD_ID = "id";
	public static final String COLUMN_TB_THREAD_START = "start";
	public static final String COLUMN_TB_THREAD_URL_BASE = "base_url";
	public static final String COLUMN_TB_THREAD_URL_REAL = "real_url";

	/**
	 * Pending (开始维护任务)
	 */
	public static final int STATUS_PENDING = 190;
	
	/**
	 * 
	 * 任务正在下载时
	 */
	public static final int STATUS_RUNNING = 192;

	/**
	 * 
	 * 任务暂停
	 */
	public static final int STATUS_PAUSED_BY_APP = 193;

	
	/**
	 * 
	 * 任务下载成功
	 */
	public static final int STATUS_SUCCESS = 200;

	/**
	 * 
	 * 失败时 任务未知类型错误
	 */
	public static final int STATUS_ERROR_UNKNOWN_ERROR = 491;


	/**
	 * 
	 * 失败时 任务-http连接错误
	 */
	public static final int STATUS_ERROR_HTTP = 496;
	

	/**
	 * 
	 * 失败是 任务无网络错误
	 */
	public static final int STATUS_ERROR_NO_NET = 499;

	

	/**
	 * 
	 * 未发现SDCard
	 */
	public static final int STATUS_ERROR_SDCARD_UNAVAILBLE = 497;

	/**
	 * 
	 * 存储空间不足错误
	 */
	public static final int STATUS_ERROR_INSUFFICIENT_SPACE = 498;

	/**
	 * 
	 * APK自动安装
	 */
	public static final int STATUS_APK_INSTALLED = 201;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private Downloads() {
	}

}
