package com.garvezo.openx.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garvezo.openx.eventbus.NetworkChangeEvent;
import com.garvezo.openx.eventbus.PackageChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches the system for the app while it runs: a change of network posts NetworkChangeEvent, an
 * app installed or removed posts PackageChangeEvent on the EventBus. Made by the application
 * through its Builder, released with destroy().
 */
public class SystemStatusManager {

	private final Context mContext;
	private BroadcastReceiver mNetworkReceiver;
	private BroadcastReceiver mPackageReceiver;

	private SystemStatusManager(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	private void register() {
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The sticky broadcast delivered on registration is not a change.
				if (!isInitialStickyBroadcast()) {
					EventBus.getDefault().post(new NetworkChangeEvent());
				}
			}
		};
		mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		mPackageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					EventBus.getDefault().post(new PackageChangeEvent(PackageChangeEvent.PACKAGE_ADD, packageName));
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					EventBus.getDefault().post(new PackageChangeEvent(PackageChangeEvent.PACKAGE_REMOVE, packageName));
				}
			}
		};
		IntentFilter packages = new IntentFilter();
		packages.addAction(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addDataScheme("package");
		mContext.registerReceiver(mPackageReceiver, packages);
	}

	public void destroy() {
		if (mNetworkReceiver != null) {
			mContext.unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		if (mPackageReceiver != null) {
			mContext.unregisterReceiver(mPackageReceiver);
			mPackageReceiver = null;
		}
	}

	public static class Builder {

		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public SystemStatusManager build() {
			SystemStatusManager manager = new SystemStatusManager(mContext);
			manager.register();
			return manager;
		}
	}
}
