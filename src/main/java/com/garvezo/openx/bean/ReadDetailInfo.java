/*
 * Carries one book's detail record as plain mutable state. Every field is set and read through its
 * own accessor, with no validation or conversion. The class implements Serializable, so an
 * instance can go through Java serialization as long as its chapter entries can too. The public
 * string constants are named after the fields, but nothing in this class reads them. Chapters
 * arrive either as a whole list through setChapertList or one at a time through addChapter, and
 * both paths share the same chapterList field.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadDetailInfo implements Serializable {
	/**
	 * Java serialization compares this value when reading an instance back; changing it makes data
	 * written under the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
	public static final String TAG="readDetail";
	public static final String ID="bookId";
	public static final String NAME="bookName";
	public static final String IMAGE="bookImage";
	public static final String AUTHOR="bookAuthor";
	public static final String ADDRESS="bookAddress";
	public static final String DESC="bookDesc";
	public static final String NUMBER="chapterNumber";
	public static final String FREENUMBER="freeChapterNumber";
	public static final String CHAPTERLIST="chapterList";
	public static final String TOTALNUMBER="chapterCount";
	public static final String TYPE="bookType";
	public static final String BOOKCOSTTYPE="bookCostType";
	public static final String BOOKPRICE="bookPrice";
	public static final String USER_INFO="userInfo";
	public static final String USER_LEVEL="level";
	public static final String USER_STATUS="status";
	public static final String USER_PKGID="pkgId";
	public static final String USER_PKGNAME="pkgName";
	public static final String PRICE="price";
	/**
	 * Holds the same string as USER_PKGNAME, so a lookup by either constant finds the same key.
	 */
	public static final String DETAIL_PKGNAME="pkgName";
	public static final String VIDEO_PACKAGEINFO="packageInfo";
	public static final String VIDEO_PACKAGENUM="packageNumber";
	public static final String VIDEO_PACKAGENAME="packageName";
	public static final String VIDEO_PACKAGEDESC="packageDesc";
	public static final String VIDEO_PACKAGEPIC="packagePic";
	public static final String VIDEO_PACKAGEPRICE="packagePrice";
	public static final String CPID="cpId";
	public static final String ISSAVE="isSave";//是否收藏
	public static final String JUMP_ASPIRECN_URL="jumpAspirecnUrl";
	
	public static final String VIDEO_ISSUBSCRIBE="isSubscribe";
	
	
	private String bookId;
	private String bookName;
	private String bookImage;
	private String bookType;
	private String bookAuthor;
	private String bookDesc;
	private String chapterNumber;
	private String bookAddress;
	private String freeChapterNumber;
	/**
	 * Unlike the chapter counts above, which stay strings, this is an int and reads 0 until
	 * setTotalNumber is called.
	 */
	private int totalNumber;
	private String bookCostType;
	private String bookPrice;
	/**
	 * Stays null until setChapertList or addChapter runs, so readers of getChapterList must allow
	 * null.
	 */
	private List<BookChapterInfo> chapterList;
	private String level;
	private String status;
	private String memberPkgId;
	private String memberPkgName;
	private String detailPkgName;
	private String packageInfopackageName;
	private String packageInfopackagePrice;
	private String price;
	/**
	 * Starts true, so a caller that never calls setNeedShowDivider gets true from
	 * isNeedShowDivider.
	 */
	private boolean isNeedShowDivider = true;
	private String cpId;
	/**
	 * Starts as the empty string rather than null, so getIsSubscribe returns a non-null value even
	 * when no setter ran; isSave and jumpAspirecnUrl have no such default and read null.
	 */
	private String isSubscribe = "";
	private String isSave;
	private String jumpAspirecnUrl;
	
	public boolean isNeedShowDivider() {
		return isNeedShowDivider;
	}

	public void setNeedShowDivider(boolean isNeedShowDivider) {
		this.isNeedShowDivider = isNeedShowDivider;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookImage() {
		return bookImage;
	}

	public void setBookImage(String bookImage) {
		this.bookImage = bookImage;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookDesc() {
		return bookDesc;
	}

	public void setBookDesc(String bookDesc) {
		this.bookDesc = bookDesc;
	}

	public String getChapterNumber() {
		return chapterNumber;
	}

	public void setChapterNumber(String chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public String getFreeChapterNumber() {
		return freeChapterNumber;
	}

	public void setFreeChapterNumber(String freeChapterNumber) {
		this.freeChapterNumber = freeChapterNumber;
	}

	public List<BookChapterInfo> getChapterList() {
		return chapterList;
	}

	/**
	 * Stores the caller's list object itself, not a copy, so later changes the caller makes to
	 * that list show up here and addChapter appends to it; passing null puts the field back into
	 * the state that addChapter fills lazily.
	 */
	public void setChapertList(List<BookChapterInfo> chapterList) {
		this.chapterList = chapterList;
	}

	/**
	 * Creates an ArrayList on first use, so calls on a fresh object work without setChapertList.
	 * Each call appends in call order, and ArrayList keeps duplicates and null items. Example: two
	 * calls on a new instance leave a two-element list in that order.
	 */
	public void addChapter(BookChapterInfo item){
		if(chapterList==null){
			chapterList = new ArrayList<BookChapterInfo>();
		}
		chapterList.add(item);
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public String getBookAddress() {
		return bookAddress;
	}

	public void setBookAddress(String bookAddress) {
		this.bookAddress = bookAddress;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getBookCostType() {
		return bookCostType;
	}

	public void setBookCostType(String bookCostType) {
		this.bookCostType = bookCostType;
	}

	public String getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(String bookPrice) {
		this.bookPrice = bookPrice;
	}

	/**
	 * price and bookPrice are separate fields, each with its own accessor pair; setting one leaves
	 * the other unchanged.
	 */
	public void setPrice(String price){
		this.price=price;
	}
	public String getPrice(){
		return price;
	}
	
	public void setLevel(String level){
		this.level=level;
	}
	public String getLevel(){
		return level;
	}
	
	public void setStatus(String status){
		this.status=status;
	}
	public String getStatus(){
		return status;
	}
	
	public void setMemberPkgId(String memberPkgId){
		this.memberPkgId=memberPkgId;
	}
	public String getMemberPkgId(){
		return memberPkgId;
	}
	
	public void setMemberPkgName(String memberPkgName){
		this.memberPkgName=memberPkgName;
	}
	public String getMemberPkgName(){
		return memberPkgName;
	}
	
	public void setDetailPkgName(String detailPkgName){
		this.detailPkgName=detailPkgName;
	}
	public String getDetailPkgName(){
		return detailPkgName;
	}
	
	
	public void setPackageInfopackageName(String packageName){
		this.packageInfopackageName=packageName;
	}
	
	public String getPackageInfopackageName(){
		return packageInfopackageName;
	}
	
	public void setPackageInfopackagePrice(String packagePrice){
		this.packageInfopackagePrice=packagePrice;
	}
	
	public String getPackageInfopackagePrice(){
		return packageInfopackagePrice;
	}

	public String getIsSubscribe() {
		return isSubscribe;
	}

	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
	
	public void setIsSave(String isSave){
		this.isSave = isSave;
	}
	
	public String getIsSave(){
		return isSave;
	}

	public String getJumpAspirecnUrl() {
		return jumpAspirecnUrl;
	}

	public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
		this.jumpAspirecnUrl = jumpAspirecnUrl;
	}
}
