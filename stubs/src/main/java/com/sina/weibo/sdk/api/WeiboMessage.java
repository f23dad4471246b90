/*
 * Stand-in for the Weibo share SDK (not available here): the message a share request carries.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
