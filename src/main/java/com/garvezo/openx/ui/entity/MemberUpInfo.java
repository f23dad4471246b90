/*
 * Serializable wrapper around one list of MemberPackageInfo packages. The list is stored and
 * returned as the same object and is null until set.
 */
package com.garvezo.openx.ui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员升级会员信息
 */

public class MemberUpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 套餐列表信息   */
	private List<MemberPackageInfo> memberList;

	public List<MemberPackageInfo> getMemberList() {
		return memberList;
	}
	public void setMemberList(List<MemberPackageInfo> memberList) {
		this.memberList = memberList;
	}
	
	
}
