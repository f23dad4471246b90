package com.garvezo.openx.bean;

import com.garvezo.openx.resource.Action;
import java.io.Serializable;

/**
 * A tab of the favourites screen: its title, the action that makes its page, and whether it is the one shown first (focus "1").
 */
public class CollectionTabInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Action action;
	private String focus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}
}
