package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * A third-party payment request as PayUtil.getMiguPayXml writes it: transaction, product, count, total, pay type, channel and the server's sign.
 */
public class ThirdPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String transactionId;
	private String producatInfo;
	private String count;
	private String totalPrice;
	private String payType;
	private String channelEXT;
	private String sign;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getProducatInfo() {
		return producatInfo;
	}

	public void setProducatInfo(String producatInfo) {
		this.producatInfo = producatInfo;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getChannelEXT() {
		return channelEXT;
	}

	public void setChannelEXT(String channelEXT) {
		this.channelEXT = channelEXT;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
