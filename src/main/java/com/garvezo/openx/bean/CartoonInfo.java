/*
 * Serializable description of one cartoon title: identity, author, type, price, membership and
 * package details, subscription and save flags, a chapter list and a display flag for dividers.
 * Every value except the list and the divider flag is a String that stays null until set. Key
 * constants name the fields for callers that look values up by string.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartoonInfo implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old one fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * LOGO maps to the cartoonImg field, and TYPE, ID, AUTHOR and NAME map to fields of the same
	 * name. PACKAGEINFO, PACKAGENUM, PACKAGEDESC and PACKAGEPIC have no field of that name in this
	 * class.
	 */
	public static final String TYPE = "cartoonType";
	public static final String LOGO = "cartoonImg";
	public static final String ID = "cartoonId";
	public static final String AUTHOR = "cartoonAuthor";
	public static final String NAME = "cartoonName";
	public static final String PACKAGEINFO = "packageInfo";
	public static final String PACKAGENUM = "packageNumber";
	public static final String PACKAGEDESC = "packageDesc";
	public static final String PACKAGEPIC = "packagePic";
	public static final String PACKAGENAME = "packageName";
	public static final String PACKAGEPRICE = "packagePrice";
	public static final String ISSUBSCRIBE = "isSubscribe";
	public static final String CPID = "cpId";
	public static final String JUMP_ASPIRECN_URL = "jumpAspirecnUrl";
	public static final String ISSAVE = "isSave";

	private String cartoonId;
	private String cartoonName;
	private String cartoonImg;
	private String cartoonAuthor;
	private String cartoonType;
	private String cartoonDesc;
	private String chapterNumbers;
	private String cartoonPrice;
	private String contentType;
	private String memberLevel;//会员等级
	private String memberPkgName;//会员等级名称
	private String memberPkgId;//会员包编码
	private String memberStatus;//会员状态
	private String detailPkgName;//套餐名称

	private String packageName;//包月打包名称
	private String packagePrice;//包月打包价格
	private String isSubscribe;//是否订阅

	private String isSave;
	private String cpId;
	private String comicsBookClassify;
	private String jumpAspirecnUrl; // 点击跳转的地址
	/**
	 * Starts as an empty ArrayList, so a fresh instance returns an empty list rather than null;
	 * setChapertList replaces the reference and can set it to null.
	 */
	private List<CartoonChapterInfo> chapertList = new ArrayList<CartoonChapterInfo>();

	/**
	 * Defaults to true, so a divider is shown unless setNeedShowDivider(false) is called.
	 */
	private boolean isNeedShowDivider = true;

	public boolean isNeedShowDivider() {
		return isNeedShowDivider;
	}

	public void setNeedShowDivider(boolean isNeedShowDivider) {
		this.isNeedShowDivider = isNeedShowDivider;
	}

	public String getComicsBookClassify() {
		return comicsBookClassify;
	}

	public void setComicsBookClassify(String comicsBookClassify) {
		this.comicsBookClassify = comicsBookClassify;
	}

	public String getCartoonId() {
		return cartoonId;
	}

	public void setCartoonId(String cartoonId) {
		this.cartoonId = cartoonId;
	}

	public String getCartoonName() {
		return cartoonName;
	}

	public void setCartoonName(String cartoonName) {
		this.cartoonName = cartoonName;
	}

	public String getCartoonImg() {
		return cartoonImg;
	}

	public void setCartoonImg(String cartoonImg) {
		this.cartoonImg = cartoonImg;
	}

	public String getCartoonAuthor() {
		return cartoonAuthor;
	}

	public void setCartoonAuthor(String cartoonAuthor) {
		this.cartoonAuthor = cartoonAuthor;
	}

	public String getCartoonType() {
		return cartoonType;
	}

	public void setCartoonType(String cartoonType) {
		this.cartoonType = cartoonType;
	}

	public String getCartoonDesc() {
		return cartoonDesc;
	}

	public void setCartoonDesc(String cartoonDesc) {
		this.cartoonDesc = cartoonDesc;
	}

	public String getChapterNumbers() {
		return chapterNumbers;
	}

	public void setChapterNumbers(String chapterNumbers) {
		this.chapterNumbers = chapterNumbers;
	}

	public List<CartoonChapterInfo> getChapertList() {
		return chapertList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through
	 * getChapertList.
	 */
	public void setChapertList(List<CartoonChapterInfo> chapertList) {
		this.chapertList = chapertList;
	}

	public void setCartoonPrice(String cartoonPrice) {
		this.cartoonPrice = cartoonPrice;
	}

	public String getCartoonPrice() {
		return cartoonPrice;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public String getMemberLevel() {
		return this.memberLevel;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getMemberStatus() {
		return this.memberStatus;
	}

	/**
	 * Setter parameter names do not match the fields. setMemberPkgId writes memberPkgId,
	 * setMemberPkgName writes memberPkgName and setDetailPkgName writes detailPkgName, though the
	 * last two both call their argument packageName.
	 */
	public void setMemberPkgId(String packageId) {
		this.memberPkgId = packageId;
	}

	public String getMemberPkgId() {
		return memberPkgId;
	}

	public void setMemberPkgName(String packageName) {
		this.memberPkgName = packageName;
	}

	public String getMemberPkgName() {
		return memberPkgName;
	}

	public void setDetailPkgName(String packageName) {
		this.detailPkgName = packageName;
	}

	public String getDetailPkgName() {
		return detailPkgName;
	}

	/**
	 * Writes the packageName field, which is separate from memberPkgName and detailPkgName despite
	 * the shared parameter name.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackagePrice(String price) {
		this.packagePrice = price;
	}

	public String getPackagePrice() {
		return this.packagePrice;
	}

	/**
	 * Subscription and save states are stored as strings, not booleans, and no parsing or check is
	 * done on the value.
	 */
	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getIsSubscribe() {
		return this.isSubscribe;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setIsSave(String isSave) {
		this.isSave = isSave;
	}

	public String getIsSave() {
		return this.isSave;
	}

	public String getJumpAspirecnUrl() {
		return jumpAspirecnUrl;
	}

	public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
		this.jumpAspirecnUrl = jumpAspirecnUrl;
	}
}
