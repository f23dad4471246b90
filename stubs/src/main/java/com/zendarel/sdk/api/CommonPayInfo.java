/*
 * Stand-in for the carrier billing SDK (not available here): one item of an order (order id,
 * price, channel, content provider, product, content, description). The getters are for
 * MiguSdk.Billing implementations.
 */
package com.zendarel.sdk.api;

public class CommonPayInfo {

	private String orderId;
	private String price;
	private String channelId;
	private String cpId;
	private String productId;
	private String contentId;
	private String description;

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

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
