package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * A user's head image and nick name (fetchHeadAndNickName), or one of the default heads of the client config.
 */
public class UserIconInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String nickName;
	private String desc;
	private String useLevel;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUseLevel() {
		return useLevel;
	}

	public void setUseLevel(String useLevel) {
		this.useLevel = useLevel;
	}
}
