/*
 * Starts the two SDK HTTP calls. activateApp sends an ActivateAppRequest whose result goes to an
 * ActivationHandler, and validateAccess sends an AccessLogRequest with no callback. The
 * package-visible static fields are shared with ActivationHandler: activating, guarded by
 * activateLock, allows one activation at a time, and activateListener and activeCode carry the
 * running activation's data to the handler.
 */
package com.melnevo.miguqingongsdk.network.http;

import android.content.Context;

import com.melnevo.miguqingongsdk.network.http.json.ApiResponse;
import com.melnevo.miguqingongsdk.network.http.json.ResponseHandler;
import com.melnevo.miguqingongsdk.network.http.json.SimpleResponse;
import com.melnevo.miguqingongsdk.network.http.request.AccessLogRequest;
import com.melnevo.miguqingongsdk.network.http.request.ActivateAppRequest;
import com.melnevo.miguqingongsdk.network.http.request.Request2;
import com.melnevo.miguqingongsdk.network.http.task.HttpRequestTask;
import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;
import com.melnevo.miguqingongsdk.network.http.task.TaskCallback;
import com.melnevo.miguqingongsdk.network.http.task.TaskExecutor;

public class NetworkManager {
	// application context
	static Context appContext;
	private static boolean doInit = false;
	static OnActivateAppListener activateListener;
	static Object activateLock = new Object();
	static boolean activating = false;
	static String activeCode;

	/**
	 * Wraps the request in an HttpRequestTask and submits it to TaskExecutor; a
	 * NullPointerException during this is only printed, so the caller gets no signal.
	 */
	private static void executeRequest(Context context, Request2 request, ResponseHandler handler, TaskCallback callback) {
		try {
			HttpRequestTask task = new HttpRequestTask(request, handler, callback, context);
			TaskExecutor.execute(task);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The handler keeps no state of its own; it reads the static fields above, so one instance
	 * serves every activation.
	 */
	private static TaskCallback resultCallback = new ActivationHandler();

	public static void activateApp(Context context, String activeCode, OnActivateAppListener l) {
		// Checking and setting the flag in one synchronized block stops two threads from both
		// starting an activation. A call made while one is running, or with a null context or
		// listener, returns without notifying anyone.
		synchronized (activateLock) {
			if (activating) {
				return;
			}
			if (context == null || l == null) {
				return;
			}
			activating = true;
		}

		Request2 request = new ActivateAppRequest(context, activeCode);
		ResponseHandler handler = new ApiResponse();
		// The listener and code are stored only after the flag is set, so ActivationHandler sees
		// the values of the activation in progress.
		activateListener = l;
		NetworkManager.activeCode = activeCode;
		executeRequest(context, request, handler, resultCallback);
	}

	public static void validateAccess(Context context) {
		Request2 request = new AccessLogRequest(context);
		ResponseHandler handler = new SimpleResponse();
		// Passes a null callback, so nothing receives the access-log response.
		executeRequest(context, request, handler, null);
	}
}
