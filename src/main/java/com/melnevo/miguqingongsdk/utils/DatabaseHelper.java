/*
 * Creates the loginfo table in Client_DB.db at schema version 3. On an upgrade it drops and
 * recreates the table, discarding all its rows.
 */
package com.melnevo.miguqingongsdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	final CourseDataProvider provider;
	
	public DatabaseHelper(CourseDataProvider provider, Context context) {
		super(context, "Client_DB.db", null, 3);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id auto-increments, and the entry and exit time columns are stored as text, not
		// integers.
		db.execSQL("create table loginfo (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, type int, errormsg text, pagename text, entrytime text, exittime text, divinfo text, wapurl text);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS loginfo");
		
		onCreate(db);
	}

}
