/*
 * Pairs a request Bundle with an IPCCallback; both references are set once in the constructor and
 * only read afterwards.
 */
package com.cmcc.migusso.auth.binding;

import android.os.Bundle;

import com.cmcc.migusso.service.IPCCallback;

public final class ServiceCall {

	private Bundle bundle;
	private IPCCallback service;

	public final Bundle getBundle() {
		return bundle;
	}

	public final IPCCallback getService() {
		return service;
	}

	public ServiceCall(Bundle bundle, IPCCallback service) {
		this.bundle = bundle;
		this.service = service;
	}

}
