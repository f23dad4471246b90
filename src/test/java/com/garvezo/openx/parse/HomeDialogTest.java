package com.garvezo.openx.parse;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The home pop-up: GenericTransparentActivity shows the given page through HomeDialogFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogTest {

	@Test
	public void popUpShowsItsPage() throws Exception {
		StubServer.start();
		DataFieldUtil.Item item = new DataFieldUtil.Item();
		item.put("page", "news");
		Bundle bundle = new Bundle();
		bundle.putSerializable(GenericTransparentActivity.class.getSimpleName(), item);
		Intent intent = new Intent().putExtra(GenericTransparentActivity.class.getSimpleName(), bundle);
		final View root = Robolectric.buildActivity(GenericTransparentActivity.class, intent).setup().get()
				.getWindow().getDecorView();
		final ViewGroup frame = (ViewGroup) root.findViewById(ResourcesUtil.getId("main_content_frame"));
		Pages.waitFor(() -> frame.getChildCount() > 0);
		assertNotNull(Pages.findText(frame, "星际跑酷新赛季"));
	}
}
