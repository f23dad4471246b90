/*
 * Stand-in for the Weibo share SDK (not available here): a web page to share.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
}
