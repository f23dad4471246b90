package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.CustomUIActivity;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.view.XListView;
import com.garvezo.openx.util.DataFieldUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Taps on the home page reach the page host, which opens their screens. */
@RunWith(RobolectricTestRunner.class)
public class TapRoutingTest {

	@Test
	public void detailAndPageTapsOpenTheirScreens() throws Exception {
		ActivityController<CustomUIActivity> controller = Pages.open("home");
		View root = Pages.root(controller);

		// a cell of the hot list: local:commonDetail with contenttype 10 opens the game detail
		ImageView cell = Pages.all(Pages.all(root, XListView.class).get(0), ImageView.class).get(0);
		cell.performClick();
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(GenericActivity.class.getName(), detail.getComponent().getClassName());
		Action action = (Action) detail.getSerializableExtra("EXTRA_ACTION");
		assertEquals("GameDetail", action.getType());

		// the "更多" button: page:game opens that page in a new page host
		AppStart.tap(Pages.findText(root, "更多"));
		Intent page = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CustomUIActivity.class.getName(), page.getComponent().getClassName());
		Bundle bundle = page.getBundleExtra(CustomUIActivity.class.getSimpleName());
		DataFieldUtil.Item item = (DataFieldUtil.Item) bundle.getSerializable(CustomUIActivity.class.getSimpleName());
		assertEquals("game", item.getValue("page"));
	}

	@Test
	public void channelStripTabOpensItsPage() throws Exception {
		Activity main = AppStart.main();
		AppStart.waitFor(() -> AppStart.findText(Pages.root(main), "阅读") != null);
		AppStart.tap(AppStart.findText(Pages.root(main), "阅读"));
		Activity host = AppStart.next(main);
		assertEquals(CustomUIActivity.class, host.getClass());
		AppStart.waitFor(() -> AppStart.findText(Pages.root(host), "阅读精选") != null); // page:read
	}
}
