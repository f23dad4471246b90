package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * The signed-in user as the content server's checkToken describes it (msisdn, session id, member level and package, interest), with the sign-in SDK's passid, token and source id and the user's head image.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msisdn;
	private String passid;
	private String token;
	private String sourceId;
	private String usessionId;
	private String level;
	private String packageName;
	private String interestIcon;
	private String interestType;
	private String userIcon;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getUsessionId() {
		return usessionId;
	}

	public void setUsessionId(String usessionId) {
		this.usessionId = usessionId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getInterestIcon() {
		return interestIcon;
	}

	public void setInterestIcon(String interestIcon) {
		this.interestIcon = interestIcon;
	}

	public String getInterestType() {
		return interestType;
	}

	public void setInterestType(String interestType) {
		this.interestType = interestType;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
}
