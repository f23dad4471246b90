package com.zendarel.uem.collect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zendarel.uem.model.AppEntry;
import com.zendarel.uem.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The installed apps, and their list as the JSON kept in PreferenceStore. */
public class AppListCollector {

	private static final String logTag = AppListCollector.class.getSimpleName();

	public List<AppEntry> listInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppEntry> apps = new ArrayList<AppEntry>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			AppEntry app = new AppEntry();
			app.setPackageName(info.packageName);
			String label = info.applicationInfo == null ? "" : String.valueOf(pm.getApplicationLabel(info.applicationInfo));
			try {
				app.setEncodedAppName(URLEncoder.encode(label, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				app.setEncodedAppName(label);
			}
			app.setVersion((info.versionName == null ? "" : info.versionName) + info.versionCode);
			apps.add(app);
		}
		return apps;
	}

	public static String toJson(List<AppEntry> apps) {
		JSONArray array = new JSONArray();
		try {
			for (AppEntry app : apps) {
				array.put(new JSONObject().put("packageName", app.getPackageName())
						.put("appName", app.getEncodedAppName()).put("version", app.getVersion()));
			}
		} catch (JSONException e) {
			Logger.error(logTag, e.getMessage());
		}
		return array.toString();
	}

	/** The list kept as JSON; empty when there is none or it can't be read. */
	public static List<AppEntry> fromJson(String json) {
		List<AppEntry> apps = new ArrayList<AppEntry>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AppEntry app = new AppEntry();
				app.setPackageName(o.optString("packageName"));
				app.setEncodedAppName(o.optString("appName"));
				app.setVersion(o.optString("version"));
				apps.add(app);
			}
		} catch (JSONException e) {
			Logger.debug(logTag, "no app list");
		}
		return apps;
	}
}
