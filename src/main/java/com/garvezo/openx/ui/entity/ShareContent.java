package com.garvezo.openx.ui.entity;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * What is shared: text, description, link, image path or bitmap, emoji file, and the kind of content. The bitmap stays behind when the content travels in an intent.
 */
public class ShareContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String text;
	private String desc;
	private String url;
	private String image;
	private String emoji;
	private transient Bitmap bitmap;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getEmoji() {
		return emoji;
	}

	public void setEmoji(String emoji) {
		this.emoji = emoji;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
