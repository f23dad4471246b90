/*
 * Serializable aggregate for the member centre: login and province flags as strings, the current
 * user's MemberPackageInfo, and lists of banner, package and free content entries. The getters
 * hand back the stored list objects, so changes made through them alter this instance. All fields
 * are null until set.
 */
package com.garvezo.openx.ui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员中心信息
 */

public class MemberDetailInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/** 是否是省侧   */
	private String isProvinceSide;
	/** 帮助界面   */
	private String helpPage;
	/** 是否登陆   */
	private String isLogin;
	/** 当前会员部分信息 */
	private MemberPackageInfo userInfo;
	/** banner列表   */
	private List<MemberContentInfo> bannerList;
	/** 会员套餐列表   */
	private List<MemberPackageInfo> memberPackageInfoList;
	/** 会员免费推荐内容   */
	private List<MemberContentInfo> memberContentInfoList;

	public String getHelpPage() {
		return helpPage;
	}
	public void setHelpPage(String helpPage) {
		this.helpPage = helpPage;
	}
	public MemberPackageInfo getUserInfo() {
		return userInfo;
	}
	/**
	 * Serializing an instance needs every referenced object, including the MemberPackageInfo
	 * values and the list implementations, to be Serializable, or writeObject throws
	 * NotSerializableException.
	 */
	public void setUserInfo(MemberPackageInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<MemberContentInfo> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<MemberContentInfo> bannerList) {
		this.bannerList = bannerList;
	}
	public List<MemberPackageInfo> getMemberPackageInfoList() {
		return memberPackageInfoList;
	}
	public void setMemberPackageInfoList(List<MemberPackageInfo> memberPackageInfoList) {
		this.memberPackageInfoList = memberPackageInfoList;
	}
	public List<MemberContentInfo> getMemberContentInfoList() {
		return memberContentInfoList;
	}
	public void setMemberContentInfoList(List<MemberContentInfo> memberContentInfoList) {
		this.memberContentInfoList = memberContentInfoList;
	}
	/**
	 * isLogin is a String flag, so callers compare its text.
	 */
	public String getIsLogin() {
		return isLogin;
	}
	public void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}
	public String getIsProvinceSide() {
		return isProvinceSide;
	}
	public void setIsProvinceSide(String isProvinceSide) {
		this.isProvinceSide = isProvinceSide;
	}
	
}
