/*
 * Stand-in for the Weibo share SDK (not available here): the answer to a share request.
 * errCode 0 is success, 1 cancel, 2 failure (the codes the app's handlers switch on).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
