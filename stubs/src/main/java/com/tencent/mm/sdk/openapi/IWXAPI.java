/*
 * Stand-in for the WeChat share SDK (not available here): the handle the app gets from
 * WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Whether the WeChat client is installed on this device. */
	boolean isWXAppInstalled();

	/** The API level of the installed WeChat client, 0 when there is none. */
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
