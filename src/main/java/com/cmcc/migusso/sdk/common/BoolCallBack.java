package com.cmcc.migusso.sdk.common;

/** A host callback told whether a flow (find password, upgrade) succeeded. */
public interface BoolCallBack {
	void callback(boolean success);
}
