package com.cmcc.migusso.sdk.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open SDK screens (each base activity adds itself in onCreate and removes itself in
 * onDestroy), so the host can close the top one or all of them. Screens may also register a
 * closing action, run when all are closed.
 */
public final class ActivityCollector {

	private static final ActivityCollector INSTANCE = new ActivityCollector();
	private static final List<Runnable> closers = new ArrayList<Runnable>();

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityCollector() {
	}

	public static ActivityCollector getInstance() {
		return INSTANCE;
	}

	/** An action run once by the next {@link #finishAll()}. */
	public static void register(Runnable closer) {
		synchronized (closers) {
			closers.add(closer);
		}
	}

	public synchronized void addActivity(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The screen opened last that is still open, or null. */
	public synchronized Activity getCurrentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public void finishAll() {
		List<Runnable> toRun;
		synchronized (closers) {
			toRun = new ArrayList<Runnable>(closers);
			closers.clear();
		}
		for (Runnable r : toRun) {
			r.run();
		}
		List<Activity> open;
		synchronized (this) {
			open = new ArrayList<Activity>(activities);
		}
		for (Activity a : open) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	public void finishTop() {
		Activity top = getCurrentActivity();
		if (top != null && !top.isFinishing()) {
			top.finish();
		}
	}
}
