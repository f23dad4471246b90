package com.plugin.dmr.bean;

import android.database.Cursor;

/**
 * Base of the download table rows: the row key _id and the by-name column readers the row
 * constructors use. A column the cursor lacks reads as 0 or null.
 */
public class DownloadBaseInfo {
	public int id;

	protected int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	protected long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getLong(index);
	}

	protected String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}
}
