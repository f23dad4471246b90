/*
 * Android service that hands out the ISsoService binder and forwards each command Bundle and
 * callback to a LoginWorker. It creates the worker in onCreate, recreates it in onBind when it is
 * missing or no longer alive, and releases it in onDestroy.
 */
package com.cmcc.migusso.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cmcc.migusso.auth.binding.LoginWorker;
import com.cmcc.migusso.auth.binding.ServiceConnector;
import com.cmcc.util.SsoSdkConstants;

public class SsoService extends Service {

	private ServiceConnector authHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		new StringBuilder("CONTEXT----------current package ").append(getPackageName());
		authHandler = new LoginWorker();
		authHandler.bind(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		new StringBuilder("CONTEXT++++++++++++ onBind").append(getPackageName());
		// 捕获null异常
		if (authHandler == null) {
			authHandler = new LoginWorker();
			authHandler.bind(this);
		} else if (!authHandler.isAlive()) {
			authHandler = new LoginWorker();
			authHandler.bind(this);
		}
		return binder;
	}

	private IBinder binder = new ISsoService.ISsoServiceStub() {
		@Override
		public final void sendCommand(Bundle pairs, IPCCallback callback) throws RemoteException {
			// A call with a null Bundle, a null callback or no handler is dropped without any
			// reply to the client.
			if (pairs != null && authHandler != null && callback != null) {
				authHandler.invoke(pairs, callback);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (authHandler != null) {
			// 解绑服务时需要调用一次command
			Bundle pairs = new Bundle();
			// The -1 command goes out after unbind and with no callback, so nothing is reported
			// back to any client.
			int commandId = -1;
			pairs.putInt(SsoSdkConstants.VALUES_KEY_COMMANDID, commandId);
			authHandler.unbind();
			authHandler.invoke(pairs, null);
			authHandler = null;
		}
	}
}
