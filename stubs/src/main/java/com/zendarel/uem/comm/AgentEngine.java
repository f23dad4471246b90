/*
 * Plain stand-in for the analytics agent's entry (com.zendarel.uem.comm.AgentEngine), which the
 * first commit calls but does not hold. The agent's own core reports to an address the code keeps
 * encrypted, so it is not started here: start() only keeps the application key it is given.
 */
package com.zendarel.uem.comm;

import android.content.Context;

public final class AgentEngine {

	private static AgentEngine instance;

	private String appKey;

	private AgentEngine() {
	}

	public static synchronized AgentEngine getInstance() {
		if (instance == null) {
			instance = new AgentEngine();
		}
		return instance;
	}

	public synchronized void start(Context context, String appKey) {
		this.appKey = appKey;
	}
}
