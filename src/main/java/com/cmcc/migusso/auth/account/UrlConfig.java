/*
 * Holds the server base address and app id in static fields; each URL getter appends a fixed path
 * to whatever base is current when it is called.
 */
package com.cmcc.migusso.auth.account;

public final class UrlConfig {
	private static String baseUrl = "http://203.0.113.10";
	private static String appId = "YOUR_APP_ID";
	
	public static String getAuthRequestUrl() {
		return baseUrl + "/client/authRequest";
	}
	
	public static String getCkRequestUrl() {
		return baseUrl + "/client/ckRequest";
	}
	
	public static String getUserManageUrl() {
        return baseUrl + "/client/userManage";
    }

	public static String getSynLifeTimeUrl() {
        return baseUrl + "/client/synLifeTime";
    }
	public static String getAppId() {
        return appId;
    }

    public static void setServer(String serverIp, String appId) {
        // The scheme is prepended here, so serverIp must not already carry one.
        UrlConfig.baseUrl = "http://" + serverIp;
        UrlConfig.appId = appId;
    }

}
