package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * A coin top-up order asked of the pay server (/pay/ask-for.html, type "1"): the account (phone number or email, encrypted passid) and the merchant's order data.
 */
public final class PayRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String phoneNo;
	private String email;
	private String passid;
	private String digestAlg;
	private String companyID;
	private String transactionId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public String getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
