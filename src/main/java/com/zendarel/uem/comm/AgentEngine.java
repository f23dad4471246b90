package com.zendarel.uem.comm;

import android.content.Context;

import com.zendarel.uem.upload.UploadScheduler;
import com.zendarel.uem.util.PreferenceStore;
import com.zendarel.uem.util.ReceiverRegistry;

/** The agent's entry: MainActivity starts it with the app key it reports under. */
public final class AgentEngine {

	private static AgentEngine instance;

	private AgentEngine() {
	}

	public static synchronized AgentEngine getInstance() {
		if (instance == null) {
			instance = new AgentEngine();
		}
		return instance;
	}

	/** Keeps the key, follows the screen (uploads and the upload alarm) and uploads when one is due. */
	public synchronized void start(Context context, String appKey) {
		Context app = context.getApplicationContext();
		PreferenceStore.init(app);
		PreferenceStore.setAppKey(appKey);
		ReceiverRegistry.registerScreen(app);
		UploadScheduler.uploadIfDue(app);
	}
}
