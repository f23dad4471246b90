package com.garvezo.openx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.DataStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Test helpers: start the app as the phone's launcher does and follow it from screen to screen. */
public final class AppStart {

	private AppStart() {
	}

	/** The manifest's launcher activity, started the way the home screen starts it (stand-in servers up). */
	public static Activity launch() throws Exception {
		StubServer.start();
		noAutoUpdate();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) {
			throw new AssertionError("no launcher activity in the manifest");
		}
		main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
		return Robolectric.buildActivity(type, main).setup().get();
	}

	/** The main screen after the splash, the first-run guide already seen (it holds the home page back). */
	public static Activity main() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("guidePref", Context.MODE_PRIVATE).edit()
				.putBoolean("firstInit", false).commit();
		return next(launch());
	}

	/** A finger's tap (down, up): the page engine's "page:" actions listen to touches, not clicks. */
	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 6, 0));
	}

	/** The page host (CustomUIActivity) showing the server's page, as a "page:" tap opens it. */
	public static ActivityController<CustomUIActivity> pageHost(String pageId) throws Exception {
		StubServer.start();
		noAutoUpdate();
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", pageId);
		Bundle bundle = new Bundle();
		bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
		Intent intent = new Intent().putExtra(CustomUIActivity.class.getSimpleName(), bundle);
		return Robolectric.buildActivity(CustomUIActivity.class, intent).setup();
	}

	/**
	 * Switches the page's automatic update check off, as the user's setting does: its answer would
	 * otherwise reach the main thread after a short test has ended (UpdateTest turns it back on).
	 */
	private static void noAutoUpdate() {
		DataStore.setInternalData(RuntimeEnvironment.getApplication(), DataStore.SWITCH_TYPE_UPDATE, "0");
	}

	/** Runs the main looper until the activity starts another of the app's screens, and starts that one (at most 15 s). */
	public static Activity next(Activity from) throws Exception {
		final Activity source = from;
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				do { // a permission request (no component) is the system's screen, not the app's
					started[0] = shadowOf(source).getNextStartedActivity();
				} while (started[0] != null && started[0].getComponent() == null);
				return started[0] != null;
			}
		});
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/**
	 * A system broadcast delivered as Android delivers it to the manifest's receivers (Robolectric's
	 * own delivery drops their data scheme).
	 */
	public static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (loaders answer on worker threads), at most 20 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			RuntimeException failure = null;
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (RuntimeException e) { // a view not there yet counts as not yet
				failure = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out", failure);
			}
			Thread.sleep(20);
		}
	}

	/** The first shown TextView under view whose text is text. */
	public static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every view of the given type under view, in drawing order. */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(view, type, out);
		return out;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, out);
			}
		}
	}
}
