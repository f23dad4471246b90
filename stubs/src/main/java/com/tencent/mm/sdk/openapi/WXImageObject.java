/*
 * Stand-in for the WeChat share SDK (not available here): a picture file to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
