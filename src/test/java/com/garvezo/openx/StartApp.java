package com.garvezo.openx;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.Callable;

/**
 * The start command (README): starts the stand-in servers, launches the manifest's launcher
 * activity, lets the splash hand over to the main screen, taps the first-start guide away as a
 * user would, waits for the home page and writes what the screen shows under the build folder:
 * start/home-tree.txt (the view tree) and start/home.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = AppStart.launch();
		System.out.println("launcher: " + splash.getClass().getName());
		final Activity main = AppStart.next(splash);
		System.out.println("handed over to: " + main.getClass().getName());
		View guide = main.findViewById(ResourcesUtil.getId("userGuide"));
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			guide.performClick();
		}
		final View root = main.getWindow().getDecorView();
		AppStart.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppStart.findText(root, "星际跑酷") != null;
			}
		});
		// A moment for the page's images, which load from the stand-in server too.
		long end = System.currentTimeMillis() + 3000;
		AppStart.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});

		// The build folder: test-classes/com/android/tools/test_config.properties lies four levels below it.
		File config = new File(StartApp.class.getClassLoader().getResource("com/android/tools/test_config.properties").toURI());
		File out = new File(config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "start");
		out.mkdirs();
		File tree = new File(out, "home-tree.txt");
		PrintWriter w = new PrintWriter(tree, "UTF-8");
		dump(root, "", main.getResources(), w);
		w.close();
		System.out.println("view tree: " + tree.getAbsolutePath());

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(out, "home.png");
		FileOutputStream pngOut = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
		pngOut.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void dump(View view, String indent, Resources res, PrintWriter w) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(res.getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
				.append(view.getWidth()).append('x').append(view.getHeight()).append(']');
		if (view.getVisibility() == View.INVISIBLE) {
			line.append(" invisible");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		w.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", res, w);
			}
		}
	}
}
