package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * A member package (fetchUserInfo, userUpgrade, fetchPkgTransId): its id, name, description, price in cents, level and the user's status in it, the interest it belongs to, and the ids an order needs (transId, tid, cpId).
 */
public class MemberPackageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String packageId;
	private String packageName;
	private String packageContent;
	private String packagePrice;
	private String packageStatus;
	private String packageLevel;
	private String pageId;
	private String interestId;
	private String interestType;
	private String interestIcon;
	private String instruction;
	private String instructionType;
	private String transId;
	private String tid;
	private String cpId;

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageContent() {
		return packageContent;
	}

	public void setPackageContent(String packageContent) {
		this.packageContent = packageContent;
	}

	public String getPackagePrice() {
		return packagePrice;
	}

	public void setPackagePrice(String packagePrice) {
		this.packagePrice = packagePrice;
	}

	public String getPackageStatus() {
		return packageStatus;
	}

	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}

	public String getPackageLevel() {
		return packageLevel;
	}

	public void setPackageLevel(String packageLevel) {
		this.packageLevel = packageLevel;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getInterestId() {
		return interestId;
	}

	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}

	public String getInterestType() {
		return interestType;
	}

	public void setInterestType(String interestType) {
		this.interestType = interestType;
	}

	public String getInterestIcon() {
		return interestIcon;
	}

	public void setInterestIcon(String interestIcon) {
		this.interestIcon = interestIcon;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getInstructionType() {
		return instructionType;
	}

	public void setInstructionType(String instructionType) {
		this.instructionType = instructionType;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
}
