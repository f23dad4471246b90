/*
 * Serializable bean carrying one loaded page as four strings: id, publish stamp, body and data.
 * The accessors store and return values without checks, and every field is null until set.
 */
package com.garvezo.openx.ui.entity;

import java.io.Serializable;

public class LoadedPageInfo implements Serializable {
	
	/**
	 * A fixed version id keeps serialized copies readable after recompiling, as long as the fields
	 * remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 页面ID   */
	private String pageId;
	/** 页面发布时间戳   */
	private String publishStamp;
	/** 页面主体   */
	private String pageBody;
	/** 页面数据   */
	private String pageData;
	
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public String getPublishStamp() {
		return publishStamp;
	}
	public void setPublishStamp(String publishStamp) {
		this.publishStamp = publishStamp;
	}
	public String getPageBody() {
		return pageBody;
	}
	public void setPageBody(String pageBody) {
		this.pageBody = pageBody;
	}
	public String getPageData() {
		return pageData;
	}
	public void setPageData(String pageData) {
		this.pageData = pageData;
	}
	
	
}
