package com.garvezo.openx.parse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Test helpers: open a server page in the page host, wait for loaders, find views. */
final class Pages {

	private Pages() {
	}

	/** CustomUIActivity (the host of page: taps) showing the server's page id, laid out 480x800. */
	static ActivityController<CustomUIActivity> open(String pageId) throws Exception {
		StubServer.start();
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", pageId);
		Bundle bundle = new Bundle();
		bundle.putSerializable(CustomUIActivity.class.getSimpleName(), item);
		Intent intent = new Intent().putExtra(CustomUIActivity.class.getSimpleName(), bundle);
		ActivityController<CustomUIActivity> controller = Robolectric.buildActivity(CustomUIActivity.class, intent).setup();
		final ViewGroup frame = (ViewGroup) root(controller).findViewById(ResourcesUtil.getId("main_content_frame"));
		waitFor(() -> frame.getChildCount() > 0);
		return controller;
	}

	static View root(ActivityController<?> controller) {
		return controller.get().getWindow().getDecorView();
	}

	static View root(android.app.Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Runs the main looper until cond holds (loaders answer on worker threads), at most 15 s. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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

	/** The first TextView whose text starts with prefix. */
	static TextView findText(View view, String prefix) {
		List<TextView> all = new ArrayList<TextView>();
		collect(view, TextView.class, all);
		for (TextView tv : all) {
			if (tv.getText() != null && tv.getText().toString().startsWith(prefix) && tv.getText().length() > 0) {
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
}
