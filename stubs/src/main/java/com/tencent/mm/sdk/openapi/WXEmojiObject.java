/*
 * Stand-in for the WeChat share SDK (not available here): an emoji file to share.
 */
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {

	public String emojiPath;
}
