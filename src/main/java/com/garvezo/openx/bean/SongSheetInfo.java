/*
 * Holds one song sheet: its id, name, image, introduction and count as strings, plus a list of
 * NetMusicInfo tracks. The public string constants are not read by the class's own code. Only the
 * sheet fields and the track list have accessors.
 */
package com.garvezo.openx.bean;

import com.dalravik.plugin.music.bean.NetMusicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Any change to its
 * fields or members alters that value and breaks reads of data written before the change.
 */
public class SongSheetInfo implements Serializable{
	
	public static final String MUSIC_SHEET="musicSheet";
	public static final String MUSIC_SHEET_COUNT="musicCount";
	public static final String MUSIC_SHEET_LIST="musicList";
	public static final String MUSIC_SHEET_ID="musicSheetId";
	public static final String MUSIC_SHEET_NAME="musicSheetName";
	public static final String MUSIC_SHEET_IMAGE="musicSheetImage";
	public static final String MUSIC_SHEET_DETAIL="MusicDetail";
	public static final String MUSIC_SHEET_INTRODUCTION="introduction";
	public static final String MUSIC_ID="musicId";
	public static final String MUSIC_NAME="musicName";
	public static final String MUSIC_SUB_TITLE="subTitle";
	public static final String MUSIC_IMAGE="musicImage";
	public static final String MUSIC_QUALITY="musicQuality";
	public static final String MUSIC_SINGER="musicSinger";
	public static final String MUSIC_GAOQING="isGaoqing";
	public static final String MUSIC_WUSUN="isWusun";
	public static final String MUSIC_ALBUMNAME="albumName";
	public static final String MUSIC_PKGID="pkgId";
	public static final String MUSIC_CONTENTSETID="contentSetId";//打包内容
	public static final String MUSIC_COLLECTION_ISSAVE = "isSave";// 收藏
	private String musicSheetId;
	private String musicSheetName;
	private String musicSheetImage;
	private String introduction;
	/**
	 * The count is kept as a string and is not tied to the size of songSheetSerialList; setting
	 * one does not update the other.
	 */
	private String musicCount;
	private String musicId;
	private String musicName;
	private String musicImage;
	private String musicQuality;
	private String musicSinger;
	private String isGaoqing;
	private String isWusun;
	private String albumName;
	private String pkgId;
	
	/**
	 * Starts as an empty list. Writing this object through Java serialization also needs every
	 * element to be serializable, or a NotSerializableException is thrown.
	 */
	private List<NetMusicInfo> songSheetSerialList = new ArrayList<NetMusicInfo>();
	
	public String getMusicSheetId() {
		return musicSheetId;
	}
	public void setMusicSheetId(String musicSheetId) {
		this.musicSheetId = musicSheetId;
	}
	public String getMusicSheetName() {
		return musicSheetName;
	}
	public void setMusicSheetName(String musicSheetName) {
		this.musicSheetName = musicSheetName;
	}
	public String getMusicSheetImage() {
		return musicSheetImage;
	}
	public void setMusicSheetImage(String musicSheetImage) {
		this.musicSheetImage = musicSheetImage;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getMusicCount() {
		return musicCount;
	}
	public void setMusicCount(String musicCount) {
		this.musicCount = musicCount;
	}

	/**
	 * Replaces the list with the caller's own object, not a copy; passing null makes
	 * getSongSheetSerialList return null.
	 */
	public void setSongSheetSerialList(List<NetMusicInfo> songSheetSerialList) {
		this.songSheetSerialList = songSheetSerialList;
	}
	public List<NetMusicInfo> getSongSheetSerialList(){
		return songSheetSerialList;
	}

}
