package com.garvezo.openx.bean;

import java.util.List;

/**
 * One page of a game's gifts (GameGiftsLoader): the gifts and the total count the server reports.
 */
public class GameGiftsInfo {

	private String counts;
	private List<GiftInfo> giftInfos;

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public List<GiftInfo> getGiftInfos() {
		return giftInfos;
	}

	public void setGiftInfos(List<GiftInfo> giftInfos) {
		this.giftInfos = giftInfos;
	}
}
