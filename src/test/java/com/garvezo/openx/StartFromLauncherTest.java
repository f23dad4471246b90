package com.garvezo.openx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The app starts as a phone starts it: launcher, splash, then the home page the content server gives. */
@RunWith(RobolectricTestRunner.class)
public class StartFromLauncherTest {

	@Test
	public void launcherLeadsThroughSplashToServerHomePage() throws Exception {
		Activity splash = AppStart.launch();
		final Activity main = AppStart.next(splash);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(splash.isFinishing());

		// First start: the guide lies over the screen until the user taps it; then the home page loads.
		View guide = main.findViewById(ResourcesUtil.getId("userGuide"));
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();

		final View root = main.getWindow().getDecorView();
		AppStart.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppStart.findText(root, "星际跑酷") != null;
			}
		});
		// The page's own text (template) and an item of its data source, both from the server.
		assertNotNull(AppStart.findText(root, "乐享"));
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(!main.getSharedPreferences("guidePref", 0).getBoolean("firstInit", true));
	}
}
