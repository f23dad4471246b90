/*
 * Serializable holder of subscription-check results: a transaction id, a tid, a CP id and a list
 * of member packages, plus key constants for reading package fields by name.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.ui.entity.MemberPackageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; any change to the
 * members changes it, and older serialized forms then fail to deserialize.
 */
public class CheckSubscribeInfo implements Serializable {
	private String mTransId;
	private String mTid;
	private String mPackageName;
	public static final String PACKAGE_INFO = "package";//订阅详细内容
	public static final String PACKAGE_DESC = "packageDesc";//订阅包描述
	public static final String PACKAGE_NUMBER = "packageNumber";//包月包含的电子书/漫画数
	public static final String PACKAGE_PRICE = "packagePrice";//包月价格

	public static final String PACKAGE_NAME = "packageName";//包月名称
	public static final String PACKAGE_TID = "tid";//包月计费代码名称    apk计费
	public static final String PACKAGE_TRANSID = "transId";//包月Apk计费时 transid
	public static final String CPID = "cpId";//当前电子书所属的CP标识

	private String cpId;
	private List<MemberPackageInfo> memberPackageInfoList;

	public void setmTransId(String mTransId) {
		this.mTransId = mTransId;
	}

	public String getmTransId() {
		return mTransId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setmTid(String mTid) {
		this.mTid = mTid;
	}

	public String getmTid() {
		return mTid;
	}

	/**
	 * Stores the list reference as given; it stays null until set.
	 */
	public void setMemberPackageInfoList(List<MemberPackageInfo> memberPackageInfoList) {
		this.memberPackageInfoList = memberPackageInfoList;
	}

	public List<MemberPackageInfo> getMemberPackageInfoList() {
		return memberPackageInfoList;
	}

}
