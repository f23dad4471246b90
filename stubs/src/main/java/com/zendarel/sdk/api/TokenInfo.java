/*
 * Stand-in for the carrier billing SDK (not available here): who is paying (app id, source id
 * and the user's sign-in token), handed over by MiguSdk.initializeApp.
 */
package com.zendarel.sdk.api;

public class TokenInfo {

	private String appid;
	private String sourceid;
	private String token;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
