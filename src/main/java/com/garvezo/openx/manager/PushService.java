package com.garvezo.openx.manager;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by MainActivity; while it runs, ScreenBroadReceiver hears the screen turn on and off and
 * the user unlock the phone, and on unlocking fetches the push message to show as a notification.
 */
public class PushService extends Service {

	private ScreenBroadReceiver mScreenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mScreenReceiver = new ScreenBroadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
