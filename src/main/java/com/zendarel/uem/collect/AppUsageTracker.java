package com.zendarel.uem.collect;

import android.content.Context;

import com.zendarel.uem.model.KeyValueRecord;
import com.zendarel.uem.storage.EventStore;

/** Records when the app is left (the screen goes off) as an event of type "close". */
public final class AppUsageTracker {

	private static AppUsageTracker instance;

	private AppUsageTracker() {
	}

	public static synchronized AppUsageTracker getInstance() {
		if (instance == null) {
			instance = new AppUsageTracker();
		}
		return instance;
	}

	public static void saveAppClose(Context context, String time) {
		KeyValueRecord record = new KeyValueRecord();
		record.setKey(context.getPackageName());
		record.setType("close");
		record.setTime(time);
		EventStore.getInstance(context).save(record);
	}
}
