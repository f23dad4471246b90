/*
 * Stores one saved history record as a serializable bean of string values plus a boolean check
 * flag. Each string field except id has a public key constant whose value is exactly the field
 * name; id is keyed by "_id" instead. Accessors only store and return values, nothing is parsed or
 * checked, and times such as playTime and leftTime stay strings, so no arithmetic between them
 * happens here.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class HistoryInfo implements Serializable {


    /**
     * Unlike every other key here, ID's value differs from its field name: the id field is named
     * by "_id".
     */
    public static final String ID="_id";
    public static final String USERID = "userId";
    public static final String CONTENTID = "contentId";

    /**
     * Serial version fixed at 1; streams written with another value fail to deserialize with
     * InvalidClassException.
     */
    private static final long           serialVersionUID = 1L;
	public static final String          PACKAGEID        = "packageId";
	public static final String          CONTENTSETID     = "contentSetId";
	public static final String          CHAPTERID        = "chapterId";
	public static final String          TYPE             = "type";
	public static final String          IMG              = "img";
	/**
	 * The three time keys name string fields; leftTime is never computed from totalTime and
	 * playTime in this class, so for example setting totalTime "100" and playTime "40" leaves
	 * leftTime unchanged.
	 */
	public static final String          TOTALTIME        = "totalTime";
	public static final String          PLAYTIME         = "playTime";
	public static final String          LEFTTIME         = "leftTime";
	public static final String          TITLE            = "title";
	public static final String          SAVETIME         = "saveTime";
	public static final String          EXTENDPARAM      = "extendParam";
	public static final String          AUTHOR           = "author";
	public static final String          SUMMARY          = "summary";
	public static final String          BOOKTYPE         = "bookType";
	/**
	 * The serial keys name the four serial* fields, which are declared apart from the others below
	 * but behave the same.
	 */
	public static final String          SERIALNAME       = "serialName";
	public static final String          SERIALORDER      = "serialOrder";
	public static final String          SERIALPRICE      = "serialPrice";
	public static final String          SERIALSCORE      = "serialScore";

	/**
	 * All fields start as null; only checked, as a boolean, has a non-null default of false.
	 */
	private String                      id;
    private String                      userId;
	private String                      contentId;
	private String                      packageId;
	private String                      contentSetId;
	private String                      chapterId;
	private String                      type;
	private String                      img;
	private String                      totalTime;
	private String                      playTime;
	private String                      leftTime;
	private String                      title;
	private String                      saveTime;
	private String                      extendParam;

    /**
     * Stored as strings, so serialPrice and serialScore carry no numeric type or range check.
     */
    private String                      serialName;
    private String                      serialOrder;
    private String                      serialPrice;
    private String                      serialScore;
	private String                      author;
	private String                      summary;
	private String                      bookType;

    /**
     * Selection flag with no key constant among those above; it defaults to false and is
     * serialized along with the rest since it is not transient.
     */
    private boolean                     checked;


    /**
     * The matching setAuthor is declared further down, after setBookType.
     */
    public String getAuthor() {
        return author;
    }




    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


	/**
	 * Reports the selection flag set by setChecked, false on a new instance.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}



	public String getType() {
		return type;
	}

	/**
	 * Type is a free string; no constant here lists allowed values.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}


	public String getExtendParam() {
		return extendParam;
	}

	public void setExtendParam(String extendParam) {
		this.extendParam = extendParam;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public String getSerialOrder() {
		return serialOrder;
	}

	public void setSerialOrder(String serialOrder) {
		this.serialOrder = serialOrder;
	}

	public String getSerialPrice() {
		return serialPrice;
	}

	public void setSerialPrice(String serialPrice) {
		this.serialPrice = serialPrice;
	}

	public String getSerialScore() {
		return serialScore;
	}

	public void setSerialScore(String serialScore) {
		this.serialScore = serialScore;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

    public void setAuthor(String author) {
        this.author = author;
    }
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getContentSetId() {
		return contentSetId;
	}

	public void setContentSetId(String contentSetId) {
		this.contentSetId = contentSetId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	/**
	 * Returns id, the field whose key constant ID has the value "_id".
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


}
