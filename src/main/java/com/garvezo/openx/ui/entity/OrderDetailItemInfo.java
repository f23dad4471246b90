package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * One charge of an order detail: chapter, order id, price in cents, time.
 */
public class OrderDetailItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterName;
	private String chapterId;
	private String orderId;
	private String price;
	private String startTime;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
