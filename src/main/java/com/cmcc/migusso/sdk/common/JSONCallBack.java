package com.cmcc.migusso.sdk.common;

import org.json.JSONObject;

/** A host callback given a JSON answer (the visitor id). */
public interface JSONCallBack {
	void callback(JSONObject json);
}
