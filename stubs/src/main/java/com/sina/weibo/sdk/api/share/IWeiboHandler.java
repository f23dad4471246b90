/*
 * Stand-in for the Weibo share SDK (not available here): where share answers are handed.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
