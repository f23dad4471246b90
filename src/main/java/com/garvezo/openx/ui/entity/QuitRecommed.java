package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * A game recommended on leaving the app.
 */
public class QuitRecommed implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentId;
	private String icon;
	private String name;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
