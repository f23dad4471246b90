/*
 * Holds the ten string fields of a payment result read from XML, from the transaction and order
 * IDs through the result code and message to the pay type and prices. An instance is filled either
 * all at once through the ten-argument constructor, or field by field through the setters after
 * the no-argument constructor. Nothing checks or converts the values, so any field may stay null.
 */
package com.cmcc.migupaysdk.bean;

/**
 * 支付结果XML返回参数结构
 * 
 */
public final class PayResultXmlParams
{
	/**事务ID*/
	private String transactionID;
	/**商户订单ID*/
	private String orderId;
	/**支付结果状态*/
	private String orderResult;
	/**结果代码*/
	private String code;
	/**结果描述*/
	private String message;
	/**支付方式*/
	private String payType;
	/**OTHER支付方式*/
	private String otherType;
	/**拓展字段*/
	private String bizEXT;
	/**支付总价*/
	private String totalPrice;
	/**其他支付金额*/
	private String otherPrice;
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public PayResultXmlParams()
	{
		super();
	}
	
	/**
	 * Arguments are taken by position in the order the fields are declared. All ten are Strings,
	 * so swapping two, such as totalPrice and otherPrice, still compiles without complaint.
	 */
	public PayResultXmlParams(String transactionID, String orderId, 
			String orderResult, String code, String message, String payType,
			String otherType, String bizEXT, String totalPrice, String otherPrice) 
	{
		this.transactionID = transactionID;
		this.orderId = orderId;
		this.orderResult = orderResult;
		this.code = code;
		this.message = message;
		this.payType = payType;
		this.otherType = otherType;
		this.bizEXT = bizEXT;
		this.totalPrice = totalPrice;
		this.otherPrice = otherPrice;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderResult() {
		return orderResult;
	}

	public void setOrderResult(String orderResult) {
		this.orderResult = orderResult;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOtherType() {
		return otherType;
	}

	public void setOtherType(String otherType) {
		this.otherType = otherType;
	}

	public String getBizEXT() {
		return bizEXT;
	}

	public void setBizEXT(String bizEXT) {
		this.bizEXT = bizEXT;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOtherPrice() {
		return otherPrice;
	}

	public void setOtherPrice(String otherPrice) {
		this.otherPrice = otherPrice;
	}

	/**
	 * Lists every field in declaration order under the label PayResultXMLParams, and prints null
	 * for any field never set.
	 */
	@Override
	public String toString() {
		return "PayResultXMLParams [transactionID=" + transactionID
				+ ", orderId=" + orderId + ", orderResult=" + orderResult
				+ ", code=" + code + ", message=" + message + ", payType="
				+ payType + ", otherType=" + otherType + ", bizEXT=" + bizEXT
				+ ", totalPrice=" + totalPrice + ", otherPrice=" + otherPrice
				+ "]";
	}
}
