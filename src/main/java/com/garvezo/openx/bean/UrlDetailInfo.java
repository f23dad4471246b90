/*
 * Holds URL data for one item: a list of URLs, several single string fields and an optional list
 * of TransInfo entries. URLs accumulate through addList into a list created with the object. Every
 * other field is replaced wholesale by its setter. The public string constants are not read by
 * this class's own code.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UrlDetailInfo implements Serializable {
	private static final long serialVersionUID = 10L;
	/**
	 * Never null: it is created with the object and only appended to, since no setter replaces it.
	 * getListUrl returns this same list, so changes made through it show here.
	 */
	private ArrayList<String> listUrl = new ArrayList<String>();
	private String drowChange;
	private String dayUrl;
	private String musicLrc;
	private String transId;
	private String cpId;
	private String exceptionCode;
	private String urltype;
	private String ispkg;
	private String tid;
	public static final String URLStr = "string";
	public static final String URL = "url";
	public static final String DROWCHANGE = "drowChange";
	public static final String DAYURL = "dayUrl";
	public static final String MUSICLRC = "musicLrc";
	public static final String TRANSID = "transId";
	public static final String TRANSIDINFO = "transIdInfo";
	public static final String CPID = "cpId";
	public static final String URLTYPE="urltype";
	public static final String PREVIEWURL="previewurl";
	public static final String TID = "tid";
	public static final String ISPKG = "ispkg";
	private String previewUrl;
	/**
	 * Stays null until setmTransInfos is called, and that setter stores the caller's list itself
	 * rather than a copy.
	 */
	private List<TransInfo> mTransInfos;

	public String getDrowChange() {
		return drowChange;
	}

	public void setDrowChange(String drowChange) {
		this.drowChange = drowChange;
	}

	public String getDayUrl() {
		return dayUrl;
	}

	public void setDayUrl(String dayUrl) {
		this.dayUrl = dayUrl;
	}

	public ArrayList<String> getListUrl() {
		return listUrl;
	}

	/**
	 * Appends in call order and keeps duplicates; a null argument is added as a null entry, as
	 * ArrayList allows.
	 */
	public void addList(String url) {
		listUrl.add(url);
	}

	public String getMusicLrc() {
		return musicLrc;
	}

	public void setMusicLrc(String musicLrc) {
		this.musicLrc = musicLrc;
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

	public String getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public String getUrltype() {
		return urltype;
	}

	public void setUrltype(String urltype) {
		this.urltype = urltype;
	}

	public String getIspkg() {
		return ispkg;
	}

	public void setIspkg(String ispkg) {
		this.ispkg = ispkg;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public List<TransInfo> getmTransInfos() {
		return mTransInfos;
	}

	public void setmTransInfos(List<TransInfo> mTransInfos) {
		this.mTransInfos = mTransInfos;
	}

	public void setPreviewUrl(String previewUrl){
		this.previewUrl = previewUrl;
	}

	public String getPreviewUrl(){
		return previewUrl;
	}

}
