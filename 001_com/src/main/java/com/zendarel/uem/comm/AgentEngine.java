package com.zendarel.uem.comm;

import android.content.Context;

import com.zendarel.uem.util.Config;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.ReceiverRegistry;

/**
 * The analytics agent's entry: the host app starts it once with its application key. It keeps
 * the key for the reports, listens to the screen turning on and off, and starts the upload timer.
 */
public final class AgentEngine {

	private static AgentEngine instance;

	private boolean started;

	private AgentEngine() {
	}

	public static synchronized AgentEngine getInstance() {
		if (instance == null) {
			instance = new AgentEngine();
		}
		return instance;
	}

	public synchronized void start(Context context, String appKey) {
		if (started || !Config.enabled) {
			return;
		}
		started = true;
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		PreferenceStore.init(app);
		PreferenceStore.setAppKey(appKey);
		ReceiverRegistry.registerScreen(app);
		ReceiverRegistry.getInstance().register(app);
	}
}
