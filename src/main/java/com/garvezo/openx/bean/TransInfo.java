package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * A transaction id the server gives for buying an item: subType 0 a chapter, 1 the whole content; its price and the third-party channel parameter.
 */
public class TransInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transId;
	private String subType;
	private String price;
	private String sdkPar;

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSdkPar() {
		return sdkPar;
	}

	public void setSdkPar(String sdkPar) {
		this.sdkPar = sdkPar;
	}
}
