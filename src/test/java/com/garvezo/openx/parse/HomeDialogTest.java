package com.garvezo.openx.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.garvezo.openx.AppStart;
import com.garvezo.openx.ui.activity.GenericTransparentActivity;
import com.garvezo.openx.util.DataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The home pop-up the server publishes: over the home page at the start, its page in HomeDialogFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogTest {

	@After
	public void withdraw() {
		ContentServer.publishPopUp(false);
	}

	@Test
	public void publishedPopUpShowsItsPageOverTheHomePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ContentServer.publishPopUp(true);
		Activity main = AppStart.main();

		final Activity popUp = AppStart.next(main);
		assertEquals(GenericTransparentActivity.class, popUp.getClass());
		final View root = popUp.getWindow().getDecorView();
		AppStart.waitFor(() -> Pages.findText(root, "星际跑酷新赛季") != null);
		// shown once per interval: the time is kept under the pop-up's publish stamp
		assertNotNull(DataStore.getInternalData(app, "20240601080000"));

		popUp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(popUp.isFinishing());
	}
}
