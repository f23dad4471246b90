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

import com.garvezo.openx.AppStart;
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
		return Details.page("read", "阅读精选");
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
		AppStart.waitFor(cond);
	}

	/** The first shown TextView whose text starts with prefix, or null. */
	static TextView text(View view, String prefix) {
		return Details.text(view, prefix);
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
		return AppStart.all(view, type);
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
