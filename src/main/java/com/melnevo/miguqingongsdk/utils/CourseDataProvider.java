/*
 * Exposes the SQLite database from DatabaseHelper as a ContentProvider. Each call maps its URI to
 * a table name and runs the matching SQLiteDatabase operation; writes also notify observers of
 * that URI. The helper is created in onCreate, which the platform runs before any query, insert,
 * update or delete.
 */
package com.melnevo.miguqingongsdk.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CourseDataProvider extends ContentProvider {
	public static final Uri loginfoUri = Uri.parse("content://"
			+ "com.aspirecn.framework.utils.CourseDataProvider" + "/"
			+ "loginfo");

	public static final Uri dbUri = Uri.parse("content://"
			+ "com.aspirecn.framework.utils.CourseDataProvider" + "/"
			+ "Client_DB.db");
	private static final String AUTHORITY = "com.aspirecn.framework.utils.CourseDataProvider";

	private static final int LOGINFO = 3;

	public static UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private DatabaseHelper dbHelper;

	static {

		uriMatcher.addURI(AUTHORITY, "loginfo", LOGINFO);
	}

	/**
	 * Only the loginfo path matches. Every other URI, dbUri included, falls through to the
	 * downloadmark table, which DatabaseHelper's onCreate does not define.
	 */
	public String getTableName(Uri uri) {
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case LOGINFO:
			tableName = "loginfo";
			break;
		default:
			tableName = "downloadmark";
		}
		return tableName;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete(getTableName(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);// 通知更新界面
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(getTableName(uri), null, values);// 往其中添加数据
		getContext().getContentResolver().notifyChange(uri, null);// 通知更新界面
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(this, getContext());
		return true;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.query(getTableName(uri), projection, selection, selectionArgs,
				null, null, sortOrder);

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(getTableName(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);// 通知更新界面
		return count;
	}
}
