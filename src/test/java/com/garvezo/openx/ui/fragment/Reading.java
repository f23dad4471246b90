package com.garvezo.openx.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.util.DataFieldUtil;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Test helpers: the reading page in the page host, following started screens, waiting, finding views. */
final class Reading {

	private Reading() {
	}

	/** CustomUIActivity showing the server's page "read" (the reading channel), once its page is in. */
	static Activity page() throws Exception {
		StubServer.start();
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", "read");
		Bundle bundle = new Bundle();
		bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
		Intent intent = new Intent().putExtra(CustomUIActivity.class.getSimpleName(), bundle);
		final Activity activity = Robolectric.buildActivity(CustomUIActivity.class, intent).setup().get();
		waitFor(() -> text(root(activity), "阅读精选") != null);
		return activity;
	}

	/** The screen the activity starts next (waiting for it), built and shown (a GenericActivity unless given). */
	static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static GenericActivity follow(Activity from) throws Exception {
		return follow(from, GenericActivity.class);
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Runs the main looper until cond holds (loaders answer on worker threads), at most 20 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The first shown TextView whose text starts with prefix, or null. */
	static TextView text(View view, String prefix) {
		for (TextView tv : all(view, TextView.class)) {
			if (tv.getText() != null && tv.getText().length() > 0 && tv.getText().toString().startsWith(prefix)
					&& tv.isShown()) {
				return tv;
			}
		}
		return null;
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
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

	/** The pictures of the page with a tap action, in page order: book, comic, album. */
	static List<View> tiles(Activity page) {
		List<View> out = new ArrayList<View>();
		for (View view : all(root(page), android.widget.ImageView.class)) {
			if (view.hasOnClickListeners()) {
				out.add(view);
			}
		}
		return out;
	}

	/** A finger tap (down and up), for views that act on touch. */
	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 6, 6, 0));
	}
}
