package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * What the checkout screen (PayFragment) sells: the item or package, its transaction id and price, and the billing parameters (cpparam of a chapter, a content or a package; the third-party channel sdkPar).
 */
public class PayDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentId;
	private String chapterId;
	private String itemId;
	private String type;
	private String name;
	private String icon;
	private String price;
	private String transId;
	private String cpId;
	private String packageParam;
	private String chapterParam;
	private String contentParam;
	private String isChapter;
	private String sdkPar;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getPackageParam() {
		return packageParam;
	}

	public void setPackageParam(String packageParam) {
		this.packageParam = packageParam;
	}

	public String getChapterParam() {
		return chapterParam;
	}

	public void setChapterParam(String chapterParam) {
		this.chapterParam = chapterParam;
	}

	public String getContentParam() {
		return contentParam;
	}

	public void setContentParam(String contentParam) {
		this.contentParam = contentParam;
	}

	public String getIsChapter() {
		return isChapter;
	}

	public void setIsChapter(String isChapter) {
		this.isChapter = isChapter;
	}

	public String getSdkPar() {
		return sdkPar;
	}

	public void setSdkPar(String sdkPar) {
		this.sdkPar = sdkPar;
	}
}
