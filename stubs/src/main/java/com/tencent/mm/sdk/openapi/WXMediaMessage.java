/*
 * Stand-in for the WeChat share SDK (not available here): the message a share request carries.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a message can carry: a picture, an emoji or a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
