/*
 * Stand-in for the Weibo share SDK (not available here): one share request.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {

	/** Identifies the request; the response names it again. */
	public String transaction;
	public WeiboMessage message;
}
