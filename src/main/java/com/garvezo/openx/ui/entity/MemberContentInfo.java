/*
 * Serializable bean for one recommended content entry, used by MemberDetailInfo for both its
 * banner list and its free content list. Every field, including flags and sort order, is a String.
 * The plain accessors neither validate nor convert, and each field is null until set.
 */
package com.garvezo.openx.ui.entity;

import java.io.Serializable;

/**
 * 会员免费推荐内容
 */

public class MemberContentInfo implements Serializable {
	
	/**
	 * A fixed version id keeps serialized entries readable across rebuilds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 推荐位所属的推荐位pkg id   */
	private String pkgId;
	/** 图片地址   */
	private String iconUrl;
	/** 内容id   */
	private String contentId;
	/** 内容类型   */
	private String contentType;
	/** 内容名称   */
	private String contentName;
	/** 内容描述   */
	private String contentDesc;
	/** 包内项目   */
	private String item;
	/** 栏目id   */
	private String content;
	/** 跳转类型   */
	private String jumpType;
	/** 跳转地址   */
	private String functionUrl;
	/** wap页地址   */
	private String wapUrl;
	/** sortNum   */
	private String sortNum;
	/** interestId   */
	private String interestId;
	/** ssoNoLogin   */
	private String ssoNoLogin;
	/** pageId   */
	private String pageId;
	
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	/**
	 * ssoNoLogin is a String, so callers compare its text rather than testing a boolean.
	 */
	public String getSsoNoLogin() {
		return ssoNoLogin;
	}
	public void setSsoNoLogin(String ssoNoLogin) {
		this.ssoNoLogin = ssoNoLogin;
	}
	public String getInterestId() {
		return interestId;
	}
	public void setInterestId(String interestId) {
		this.interestId = interestId;
	}
	/**
	 * sortNum is text, so ordering by it needs parsing first; compared as strings, "10" sorts
	 * before "9".
	 */
	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
	/**
	 * jumpType, functionUrl and wapUrl are stored independently, and nothing here picks which
	 * target to use or checks that they agree.
	 */
	public String getJumpType() {
		return jumpType;
	}
	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}
	public String getFunctionUrl() {
		return functionUrl;
	}
	public void setFunctionUrl(String functionUrl) {
		this.functionUrl = functionUrl;
	}
	/**
	 * content holds the value documented above as the column id, not descriptive text; the
	 * description is in contentDesc.
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPkgId() {
		return pkgId;
	}
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentName() {
		return contentName;
	}
	public void setContentName(String contentName) {
		this.contentName = contentName;
	}
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getContentDesc() {
		return contentDesc;
	}
	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}
	
	
}
