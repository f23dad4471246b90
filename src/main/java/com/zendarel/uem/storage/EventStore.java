package com.zendarel.uem.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendarel.uem.model.KeyValueRecord;

import java.util.ArrayList;
import java.util.List;

/** The events waiting for the next report, in the agent's own database. */
public final class EventStore extends SQLiteOpenHelper {

	private static final String TABLE = "uem_event";
	private static EventStore instance;

	private EventStore(Context context) {
		super(context, "uem_event.db", null, 1);
	}

	public static synchronized EventStore getInstance(Context context) {
		if (instance == null) {
			instance = new EventStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, k text, v text, type text, time text, extra text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void save(KeyValueRecord record) {
		ContentValues values = new ContentValues();
		values.put("k", record.getKey());
		values.put("v", record.getValue());
		values.put("type", record.getType());
		values.put("time", record.getTime());
		values.put("extra", record.getExtra());
		getWritableDatabase().insert(TABLE, null, values);
	}

	public synchronized int getCount() {
		Cursor c = getReadableDatabase().rawQuery("select count(*) from " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Takes every stored event out of the store, oldest first. */
	public synchronized List<KeyValueRecord> takeAll() {
		List<KeyValueRecord> records = new ArrayList<KeyValueRecord>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select k, v, type, time, extra from " + TABLE + " order by id", null);
		try {
			while (c.moveToNext()) {
				KeyValueRecord r = new KeyValueRecord();
				r.setKey(c.getString(0));
				r.setValue(c.getString(1));
				r.setType(c.getString(2));
				r.setTime(c.getString(3));
				r.setExtra(c.getString(4));
				records.add(r);
			}
		} finally {
			c.close();
		}
		db.delete(TABLE, null, null);
		return records;
	}
}
