package com.plugin.dmr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: the "downloads" table (one row per task) and the "threads" table (one
 * row per byte range still to fetch), with the plain query/insert/update/delete DAOHelper uses.
 */
public class DownloadDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;

	public DownloadDB(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Downloads.DB_TABLE_DOWNLOAD + " (" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Downloads.COLUMN_DOWNLOAD_ID + " TEXT, " + Downloads.COLUMN_URI + " TEXT, " + Downloads._DATA + " TEXT, "
				+ Downloads.COLUMN_DESCRIPTION + " TEXT, " + Downloads.COLUMN_DESTINATION + " TEXT, "
				+ Downloads.COLUMN_TOTAL_BYTES + " INTEGER, " + Downloads.COLUMN_CURRENT_BYTES + " INTEGER, "
				+ Downloads.COLUMN_STATUS + " TEXT, " + Downloads.COLUMN_FILE_NAME_HINT + " TEXT, "
				+ Downloads.COLUMN_MIME_TYPE + " TEXT, " + Downloads.COLUMN_TITLE + " TEXT, "
				+ Downloads.COLUMN_COOKIE_DATA + " TEXT, " + Downloads.COLUMN_LAST_MODIFICATION + " TEXT, "
				+ Downloads.COLUMN_USER_AGENT + " TEXT, " + Downloads.COLUMN_OBLIGATE_1 + " TEXT, "
				+ Downloads.COLUMN_OBLIGATE_2 + " TEXT, " + Downloads.COLUMN_OBLIGATE_3 + " TEXT, "
				+ Downloads.COLUMN_OBLIGATE_4 + " TEXT, " + Downloads.COLUMN_OBLIGATE_5 + " TEXT)");
		db.execSQL("CREATE TABLE " + Downloads.DB_TABLE_THREAD + " (" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Downloads.COLUMN_TB_THREAD_ID + " TEXT, " + Downloads.COLUMN_TB_DOWNLOAD_ID + " TEXT, "
				+ Downloads.COLUMN_TB_THREAD_URL_BASE + " TEXT, " + Downloads.COLUMN_TB_THREAD_URL_REAL + " TEXT, "
				+ Downloads.COLUMN_TB_THREAD_FILE_PATH + " TEXT, \"" + Downloads.COLUMN_TB_THREAD_START + "\" INTEGER, \""
				+ Downloads.COLUMN_TB_THREAD_END + "\" INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
