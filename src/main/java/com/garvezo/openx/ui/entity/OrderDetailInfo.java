package com.garvezo.openx.ui.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The charges of one ordered content in one month (querySubscribeInfo): count, total in cents, the content's name and icon, one row per charge.
 */
public class OrderDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderCount;
	private String totalPrice;
	private String contentName;
	private String clientName;
	private String clientIcon;
	private ArrayList<OrderDetailItemInfo> detailInfoList;

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientIcon() {
		return clientIcon;
	}

	public void setClientIcon(String clientIcon) {
		this.clientIcon = clientIcon;
	}

	public ArrayList<OrderDetailItemInfo> getDetailInfoList() {
		return detailInfoList;
	}

	public void setDetailInfoList(ArrayList<OrderDetailItemInfo> detailInfoList) {
		this.detailInfoList = detailInfoList;
	}
}
