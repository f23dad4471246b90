package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens. It sets no content (each screen asks for its window features and sets
 * its own layout after super.onCreate) and keeps the open SDK screens, so that the result
 * dispatcher can close them all once a result goes back to the caller.
 */
public class BaseActivity extends Activity {

	private static final List<Activity> openScreens = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (openScreens) {
			openScreens.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (openScreens) {
			openScreens.remove(this);
		}
		super.onDestroy();
	}

	/** Finishes every SDK screen still open. */
	public static void finishAll() {
		List<Activity> screens;
		synchronized (openScreens) {
			screens = new ArrayList<Activity>(openScreens);
		}
		for (Activity screen : screens) {
			if (!screen.isFinishing()) {
				screen.finish();
			}
		}
	}
}
