/*
 * Serializable bean pairing a content id with its orders, which are held in an ArrayList of
 * SingleOrderInfo.
 */
package com.garvezo.openx.ui.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单列表信息
 */

public class OrderListInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 内容Id   */
	private String contentId;
	/** 订单数量   */
	private String orderCount;
	/** 订单列表   */
	private ArrayList<SingleOrderInfo> orderList;

	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	/**
	 * orderCount is text set on its own, and nothing here keeps it equal to the size of orderList.
	 */
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public ArrayList<SingleOrderInfo> getOrderList() {
		return orderList;
	}
	/**
	 * Stores the given list itself, so later changes to that list show up here.
	 */
	public void setOrderList(ArrayList<SingleOrderInfo> orderList) {
		this.orderList = orderList;
	}
	
}
