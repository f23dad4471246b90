package com.cmcc.migusso.sdk.auth;

import org.json.JSONObject;

/** Receives the answer of an AuthnHelper call (see AuthResponses for its fields). */
public interface TokenListener {
	void onGetTokenComplete(JSONObject result);
}
