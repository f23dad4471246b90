package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * The signed-in user as kept on the phone (UserUtil, DataStore key localUserInfo): for auto-login the phone number and password, and the user's ids, icon and package.
 */
public class LocalUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phoneName;
	private String phonePwd;
	private String msisdn;
	private String passid;
	private String usessionId;
	private String userIcon;
	private String packageName;

	public String getPhoneName() {
		return phoneName;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public String getPhonePwd() {
		return phonePwd;
	}

	public void setPhonePwd(String phonePwd) {
		this.phonePwd = phonePwd;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public String getUsessionId() {
		return usessionId;
	}

	public void setUsessionId(String usessionId) {
		this.usessionId = usessionId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
