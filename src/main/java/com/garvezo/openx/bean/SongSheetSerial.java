/*
 * Holds one song's fields as plain strings, set and read through accessor pairs, with no parsing
 * of the isGaoqing and isWusun flags or the quality value. Unlike the other bean classes here, it
 * does not implement Serializable, so ObjectOutputStream rejects it with NotSerializableException.
 */
package com.garvezo.openx.bean;

public class SongSheetSerial {
	private String musicId;
	private String musicName;
	private String musicImage;
	private String musicQuality;
	private String musicSinger;
	private String isGaoqing;
	private String isWusun;
	private String albumName;
	private String pkgId;
	private String subTitle;
	public String getMusicId() {
		return musicId;
	}
	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	public String getMusicImage() {
		return musicImage;
	}
	public void setMusicImage(String musicImage) {
		this.musicImage = musicImage;
	}
	public String getMusicQuality() {
		return musicQuality;
	}
	public void setMusicQuality(String musicQuality) {
		this.musicQuality = musicQuality;
	}
	public String getMusicSinger() {
		return musicSinger;
	}
	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}
	/**
	 * The flag is stored as whatever string is given; no value is checked or converted to boolean.
	 */
	public String getIsGaoqing() {
		return isGaoqing;
	}
	public void setIsGaoqing(String isGaoqing) {
		this.isGaoqing = isGaoqing;
	}
	public String getIsWusun() {
		return isWusun;
	}
	public void setIsWusun(String isWusun) {
		this.isWusun = isWusun;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getPkgId() {
		return pkgId;
	}
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	public void setSubTitle(String subTitle){
		this.subTitle = subTitle;
	}
	public String getSubTitle(){
		return subTitle;
	}

}
