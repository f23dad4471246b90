package com.garvezo.openx.bean;

/**
 * One gift (gift pack) of a game: the entries of GameGiftsLoader's list and the answers of
 * ReceieveGiftLoader (claim) and QueryGiftLoader (look up a claimed code). prize is the gift code,
 * logId the claim record; the loaders write the end of the redeem period as proLimitEnd and
 * GameDetailsFragment reads it as limitEnd, so both name one field.
 */
public class GiftInfo {

	private String code;
	private String prize;
	private String id;
	private String msisdn;
	private String type;
	private String status;
	private String promotionId;
	private String name;
	private String content;
	private String logId;
	private String limitStart;
	private String limitEnd;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getLimitStart() {
		return limitStart;
	}

	public String getLimitEnd() {
		return limitEnd;
	}

	public void setProLimitEnd(String proLimitEnd) {
		this.limitEnd = proLimitEnd;
	}
}
