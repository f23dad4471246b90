package com.garvezo.openx.parse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.AppStart;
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
		ActivityController<CustomUIActivity> controller = AppStart.pageHost(pageId);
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
		AppStart.waitFor(cond);
	}

	/** The first TextView whose text starts with prefix. */
	static TextView findText(View view, String prefix) {
		for (TextView tv : all(view, TextView.class)) {
			if (tv.getText() != null && tv.getText().toString().startsWith(prefix) && tv.getText().length() > 0) {
				return tv;
			}
		}
		return null;
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
		return AppStart.all(view, type);
	}
}
