/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy).
 * The app uses only its refresh broadcast: sendRefresh sends ACTION_REFRESH through the
 * LocalBroadcastManager with the refresh type and bundle as extras; the app's BaseFragment
 * receives it and calls onRefresh for the types it listens to.
 */
package cn.emagsoftware.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public final class GenericActivity {

	public static final String ACTION_REFRESH = "cn.emagsoftware.ui.GenericActivity.REFRESH";
	public static final String EXTRA_REFRESH_TYPE = "refreshType";
	public static final String EXTRA_REFRESH_BUNDLE = "refreshBundle";

	private GenericActivity() {
	}

	public static void sendRefresh(Context context, String refreshType, Bundle bundle) {
		Intent intent = new Intent(ACTION_REFRESH);
		intent.putExtra(EXTRA_REFRESH_TYPE, refreshType);
		if (bundle != null) {
			intent.putExtra(EXTRA_REFRESH_BUNDLE, bundle);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
