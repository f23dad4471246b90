/*
 * Stand-in for the carrier billing SDK (not available here): the order as a whole (charge type,
 * member type, order id, price). The getters are for MiguSdk.Billing implementations.
 */
package com.zendarel.sdk.api;

public class CommonInfo {

	private String cType;
	private String memberType;
	private String orderId;
	private String price;

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
