package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * An entry of the share panel: its icon and label, the target (wx, fc, qq, qzone, wb) and the content it shares.
 */
public class ShareItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int icon;
	private String text;
	private String type;
	private ShareContent content;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ShareContent getContent() {
		return content;
	}

	public void setContent(ShareContent content) {
		this.content = content;
	}
}
