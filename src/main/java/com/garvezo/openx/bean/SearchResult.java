/*
 * Gathers the results of one search into five typed lists, one each for game, video, cartoon, read
 * and music entries, plus the keyword. The lists are created empty with the object, and the
 * getters hand out those same list objects. Callers therefore fill a result by adding to what the
 * getters return. isEmpty then reports whether all five lists are still empty.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Serializable {
	private static final long serialVersionUID = 1L;
	//混排
	public static final String TYPE_MIXED_0 = "0"; // 设置为混排0
	public static final String TYPE_MIXED_1 = "1"; // 设置为混排1
	public static final String TAG_CONTENT_COMICTYPE = "contentComicType";
	public static final String TAG_CONTENT_GAMETYPE = "contentGameType";
	public static final String TAG_RESULT_DATA = "resultData";
	public static final String TAG_CONTENT_TYPE = "contentType"; // 内容类型
	public static final String TAG_CONTENT_NUM = "contentNum"; // 集数
	public static final String TAG_CONTENT_NAME = "contentName"; // 资源内容名称
	public static final String TAG_CONTENT_PACKAGENAME = "contentPackageName";
	public static final String TAG_CONTENT_AUTHOR = "contentAuthor"; // 作者
	public static final String TAG_CONTENT_PICTURE = "contentPicture"; //资源图片地址
	public static final String TAG_CONTENT_SIZE = "contentSize"; //大小
	public static final String TAG_CONTENT_CODE = "contentCode"; //资源Id
	public static final String TAG_CONTENT_DESC = "contentDesc"; // 描述
	/**
	 * The TAG_RESULT_TYPE values are strings, so compare them with equals rather than ==.
	 */
	public static final String TAG_RESULT_TYPE_CARTOON = "40"; //动漫
	public static final String TAG_RESULT_TYPE_VIDEO = "30";//视频
	public static final String TAG_RESULT_TYPE_MUSIC = "20";//音乐
	public static final String TAG_RESULT_TYPE_GAME = "10";//游戏
	public static final String TAG_RESULT_TYPE_COMIC = "41";//动漫包
	public static final String TAG_RESULT_TYPE_READ = "50";//阅读

	private List<GameInfo> mGameList = new ArrayList<GameInfo>();
	private List<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private List<CartoonInfo> mCartoonList = new ArrayList<CartoonInfo>();
	private List<ReadDetailInfo> mReadList = new ArrayList<ReadDetailInfo>();
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	/**
	 * Starts null and is set only through setKeyWord.
	 */
	private String keyWord;
	/**
	 * Returns true only when every one of the five lists is empty; a single entry in any list
	 * makes it false. The lists are private and never reassigned, so none of them is null here.
	 */
	public boolean isEmpty() {
		return mGameList.isEmpty() && mVideoList.isEmpty()
				&& mCartoonList.isEmpty() && mReadList.isEmpty()&&mMusicList.isEmpty();
	}

	public List<GameInfo> getGameList() {
		return mGameList;
	}

	public List<VideoInfo> getVideoList() {
		return mVideoList;
	}

	public List<CartoonInfo> getCartoonList() {
		return mCartoonList;
	}

	public List<ReadDetailInfo> getReadList() {
		return mReadList;
	}
	public List<MusicInfo> getMusicList(){
		return mMusicList;
	}
	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String key) {
		this.keyWord = key;
	}

}
