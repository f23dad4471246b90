package com.zendarel.uem.comm;

import android.content.Context;

import com.zendarel.uem.model.KeyValueRecord;
import com.zendarel.uem.storage.EventStore;
import com.zendarel.uem.util.Logger;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the report from the stored events and keeps the upload bookkeeping after each answer. */
public final class ReportManager {

	private static final String logTag = ReportManager.class.getSimpleName();
	private static ReportManager instance;
	private final Context context;

	private ReportManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ReportManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReportManager(context);
		}
		return instance;
	}

	/**
	 * The stored events (taken out of the store) and the installed-app list as JSON, kept as the
	 * cached report until an upload of it succeeds; null when there is nothing to report.
	 */
	public String buildReportJson() {
		PreferenceStore.init(context);
		try {
			JSONArray events = new JSONArray();
			for (KeyValueRecord record : EventStore.getInstance(context).takeAll()) {
				events.put(record.toJson());
			}
			if (events.length() == 0) {
				return null;
			}
			JSONObject report = new JSONObject();
			report.put("packageName", context.getPackageName());
			report.put("time", TimeUtil.getDateTime().trim());
			report.put("events", events);
			report.put("apps", new JSONArray(PreferenceStore.getAppListJson().isEmpty() ? "[]" : PreferenceStore.getAppListJson()));
			String json = report.toString();
			PreferenceStore.setCachedReport(json);
			return json;
		} catch (JSONException e) {
			Logger.error(logTag, e.getMessage());
			return null;
		}
	}

	/**
	 * HttpPoster's answer: the body on 200 (success), else the status code or "" (failure). Success
	 * drops the cached report and clears the fail counters; a failure counts and waits a retry
	 * interval. Either way the upload is over.
	 */
	public void handleUploadResponse(String response) {
		PreferenceStore.init(context);
		long now = System.currentTimeMillis();
		if (response != null && !response.isEmpty() && !response.matches("\\d{3}")) {
			PreferenceStore.setCachedReport("");
			PreferenceStore.setLastUploadTime(now);
			PreferenceStore.setFailedCount(0);
			PreferenceStore.setLastFailTime(0L);
			PreferenceStore.setRetryInterval(0L);
		} else {
			PreferenceStore.setFailedCount(PreferenceStore.getFailedCount() + 1);
			PreferenceStore.setLastFailTime(now);
			PreferenceStore.setRetryInterval(TimeUtil.getUploadInterval());
		}
		PreferenceStore.setUploadStatus(0);
	}
}
