/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an SQLiteOpenHelper (the subclass creates and upgrades the schema) with shortcuts that run a
 * statement, or run a query and return its rows as column-name -> text maps. Every cursor is
 * closed before returning.
 */
package cn.emagsoftware.database.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericSQLiteOpenHelper extends SQLiteOpenHelper {

	public GenericSQLiteOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		getWritableDatabase().execSQL(sql, bindArgs);
	}

	/** All rows of the query, in order; each maps column name to its text (null for SQL NULL). */
	public List<Map<String, String>> rawQuery(String sql, String[] selectionArgs) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				rows.add(readRow(cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** The first row of the query, or null when it has none. */
	public Map<String, String> rawQueryForFirstRow(String sql, String[] selectionArgs) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
		try {
			return cursor.moveToFirst() ? readRow(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	private static Map<String, String> readRow(Cursor cursor) {
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			row.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return row;
	}
}
