package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * A tab of the search results: its menu id and title.
 */
public class Tab implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;
	private String menuName;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
