package com.cmcc.migusso.sdk.common;

/** A host callback without arguments (login page cancelled, secure-password link, upgrade done). */
public interface ICallBack {
	void callback();
}
