/*
 * Stand-in for the Baidu push SDK (not available here): how PushManager.startWork signs in.
 */
package com.baidu.android.pushservice;

public final class PushConstants {

	/** Sign in with the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	private PushConstants() {
	}
}
