/*
 * Stand-in for the Weibo share SDK (not available here): the share handle the app gets from
 * WeiboShareSDK.createWeiboAPI.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** Whether the Weibo client is installed on this device. */
	boolean isWeiboAppInstalled();

	/** Whether the installed Weibo client can take share requests. */
	boolean isWeiboAppSupportAPI();

	/** Shares through the Weibo client. */
	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);

	/** Shares without the client, signed in with the given token. */
	boolean sendRequest(Activity activity, SendMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener);

	/**
	 * Hands the share answer carried by the intent to the handler; false when the intent carries
	 * none.
	 */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
