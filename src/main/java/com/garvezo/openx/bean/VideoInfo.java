/*
 * Holds one video item as a mutable, serializable bean: descriptive, playback, package and user
 * fields, each with a plain getter and setter. It also declares string constants naming XML
 * elements and fields, which code outside this class can use to match parsed values to setters.
 * Four recommendation lists of videos, games, music and reading items start empty, have no
 * setters, and are filled through their getters. isRecommendEmpty reports whether all four are
 * still empty. The class enforces no order of calls, and no field is derived from another.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.util.DataFieldUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频信息实体类
 *
 */
public class VideoInfo implements Serializable{
	
    /** serializable identity */
    private static final long serialVersionUID = 0x1L;
    /** 显示横向分割线 */
    private boolean isNeedShowDivider = true;
    /** 视频Id，关系型字段 */
    private String id;
    /** 视频标题 */
    private String title;
    /** 封面图片URL */
    private String coverIcon;
    /** 播放器截图URL */
    private String videoIcon;
    /** 播放器Url */
    private String playerUrl;
    /** 视频实际播放位置 */
    private int currentProgress;
    /** 视频的观看流程 */
    private String viewFlat;
    /** 视频开始时间 */
    private String beginTime;
    /** 视频结束时间 */
    private String endTime;
    /** 当前播放位置 */
    private int currentPosition;
    /** 最后记录位置 */
    private int lastPosition;
    /** 播放时长 */
    private long duration;
    /** 视频主创 */
    private String videoAuthor;
    /** 视频简介 */
    private String videoDesc;
    /** 价格 */
    private String videoPrice;
    /** 集数 */
    private int serialCount;
    /** 剧集列表 */
    private List<VideoSerial> serialList = new ArrayList<VideoSerial>();
    /** 视频类型 */
    private String videoType;
    /** 内容类型 */
    private String videoContentType;
    /** 地区 */
    private String videoArea;
    /** 主演 */
    private String videoProtagonist;
    /** 视频简介 */
    private String shortLead;
    /** 是否需要预约 */
    private String isSubscribe = "";
    /** 客服热线 */
    private String serviceMobile = "";
    /** 视频各个截图（没有的话为空） */
    private DataFieldUtil.DataList screenShotList;
    /** 套餐背景大图 */
    private String bakImage;
    /** 套餐ID */
    private String packageId = "";
    /** 套餐名称 */
    private String packageName;
    /** 套餐价格 */
    private String packagePrice;
    /** ASPIRECN跳转地址 */
    private String jumpAspirecnUrl;
    
	/**
	 * Recommendation lists are created here and never replaced, because no setter exists, so they
	 * are never null. Callers add items through the getters, and isRecommendEmpty reads them.
	 */
	private List<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private List<GameInfo> mGameList = new ArrayList<GameInfo>();
    private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    private List<ReadDetailInfo> mReadList = new ArrayList<ReadDetailInfo>();
	
    // XML多级标签
	public static final String SCREENSHOT_LIST = "screenShotList";
	/**
	 * Tag names for the user block. The level and status tags match the level and status field
	 * names below, while pkgId and pkgName differ from userPkgId and userPkgName.
	 */
	public static final String USER_INFO = "userInfo";
	public static final String USER_LEVEL = "level";
	public static final String USER_STATUS = "status";
	public static final String USER_PKGID = "pkgId";
	public static final String USER_PKGNAME = "pkgName";
	public static final String SERIALL_LIST = "serialList";
	public static final String VIDEO_RECOMMENDDATA = "recommendData";
	public static final String VIDEO_SERIAL = "VideoSerial";
	// tag内容
	public static final String TAG_CONTENT_CODE = "contentCode";
	// XML（搜索）
	public static final String VIDEO_ID = "videoId";
	public static final String VIDEO_NAME = "videoName";
	public static final String VIDEO_IMG = "videoImage";
	public static final String VIDEO_PRICE = "videoPrice";
	public static final String VIDEO_DESC = "videoDesc";
	public static final String VIDEO_TYPE = "videoType";
	/** 视频是否已预约 */
	public static final String VIDEO_ISSUBSCRIBE = "isSubscribe";
	// XML(详情)
	public static final String DURATION = "duration";
	// XML视频列表
	public static final String VIDEO_BACKIMAGE = "bakImage";
	public static final String VIDEO_DETAIL = "videoDetail";
	public static final String VIDEO_AUTHOR = "videoAuthor";
	public static final String SERIAL_COUNT = "serialCount";
	// XML剧集
	public static final String SERIAL_ID = "serialId";
	public static final String SERIAL_NAME = "serialName";
	public static final String SERIAL_URL = "serialUrl";
	public static final String SERIAL_FREETYPE = "freeType";
	public static final String SERIAL_ORDER = "serialOrder";
	public static final String SERIAL_SCORE = "serialScore";
	public static final String SERIAL_TIME = "serialDuration";
	public static final String SERIAL_PRICE = "serialPrice";
	public static final String SERIAL_VARIETY_PIC = "serialTvPicture";
	public static final String SERIAL_VARIETY_DESC = "serialDesc";
	// XML信息
	public static final String VIDEO_PIC = "pic";
	public static final String VIDEO_ICON= "videoIcon";
    public static final String CP_ID = "cpId";
    public static final String ISSAVE = "isSave";
    public static final String JUMP_ASPIRECN_URL = "jumpAspirecnUrl";
    
    /** 套餐信息 */
    public static final String VIDEO_PACKAGEINFO = "packageInfo";
    public static final String VIDEO_PACKAGEPIC = "packagePic";
    public static final String VIDEO_PACKAGENAME = "packageName";
    public static final String VIDEO_PACKAGENUM = "packageNumber";
    public static final String VIDEO_PACKAGEPRICE = "packagePrice";
    public static final String VIDEO_PACKAGEDESC = "packageDesc";
    /**  节目类型 */
	public static final String SERIAL_VIDEOCONTENTTYPE = "videoContentType";
	/**  国家地区 */
	public static final String SERIAL_VIDEOAREA = "videoArea";
	/**  主演 */
	public static final String SERIAL_VIDEOPROTAGONIST = "videoProtagonist";
	
	/**
	 * Unlike the earlier fields with defaults, cpId, level, status, userPkgId and userPkgName have
	 * no initializer, so they stay null until their setters run.
	 */
	private String cpId;
	private String level;
	private String status;
	private String userPkgId;
	private String userPkgName;

	/**
	 * Defaults to true, so each new instance reports that a divider is shown until
	 * setNeedShowDivider(false) is called.
	 */
	public boolean isNeedShowDivider() {
        return isNeedShowDivider;
    }

    public void setNeedShowDivider(boolean isNeedShowDivider) {
        this.isNeedShowDivider = isNeedShowDivider;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public String getVideoIcon() {
        return videoIcon;
    }

    /**
     * The parameter is named imageUrl but is stored in videoIcon, so getVideoIcon returns exactly
     * the value passed here.
     */
    public void setVideoIcon(String imageUrl) {
        this.videoIcon = imageUrl;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    /**
     * currentProgress, currentPosition and lastPosition are three independent ints. No method here
     * copies one into another, so each must be set on its own.
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public String getViewFlat() {
        return viewFlat;
    }

    public void setViewFlat(String viewFlat) {
        this.viewFlat = viewFlat;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Duration is a long while the position fields are ints, so storing a duration in a position
     * field narrows it.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getVideoPrice() {
        return videoPrice;
    }

    public void setVideoPrice(String videoPrice) {
        this.videoPrice = videoPrice;
    }

    public int getSerialCount() {
        return serialCount;
    }

    public void setSerialCount(int serialCount) {
        this.serialCount = serialCount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this object. It
     * starts empty, but after setSerialList(null) this returns null.
     */
    public List<VideoSerial> getSerialList() {
        return serialList;
    }

    /**
     * Replaces the list reference outright; the earlier list and its items are dropped from this
     * object, and the caller's list is shared, not copied.
     */
    public void setSerialList(List<VideoSerial> list) {
        this.serialList = list;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoContentType() {
        return videoContentType;
    }

    public void setVideoContentType(String videoContentType) {
        this.videoContentType = videoContentType;
    }

    public String getVideoArea() {
        return videoArea;
    }

    public void setVideoArea(String videoArea) {
        this.videoArea = videoArea;
    }

    public String getVideoProtagonist() {
        return videoProtagonist;
    }

    public void setVideoProtagonist(String videoProtagonist) {
        this.videoProtagonist = videoProtagonist;
    }

    public String getShortLead() {
        return shortLead;
    }

    public void setShortLead(String shortLead) {
        this.shortLead = shortLead;
    }

    /**
     * isSubscribe starts as an empty string rather than null, so calling string methods on the
     * result is null-safe until a caller passes null to the setter.
     */
    public String getIsSubscribe() {
        return isSubscribe;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }
    /**
     * serviceMobile also starts as an empty string and is null only if set to null.
     */
    public String getServiceMobile() {
        return serviceMobile;
    }

    public void setServiceMobile(String serviceMobile) {
        this.serviceMobile = serviceMobile;
    }
    
    /**
     * Live list, not a copy. There is no setter, so this is the only way to fill the recommended
     * videos.
     */
    public List<VideoInfo> getVideoList() {
        return mVideoList;
    }

    public List<GameInfo> getGameList() {
        return mGameList;
    }

    public List<MusicInfo> getMusicList() {
        return mMusicList;
    }

    public List<ReadDetailInfo> getReadList() {
        return mReadList;
    }
    
    /**
     * screenShotList has no initializer and stays null until setScreenShotList is called, so
     * callers must check for null.
     */
    public DataFieldUtil.DataList getScreenShotList() {
		return screenShotList;
	}

	public void setScreenShotList(DataFieldUtil.DataList list) {
		this.screenShotList = list;
	}

	/**
	 * True only when all four recommendation lists are empty. For example, after
	 * getGameList().add(game) with the other three untouched, the game list is non-empty and this
	 * returns false. No null check is needed because the lists are never reassigned.
	 */
	public boolean isRecommendEmpty() {
		return (mVideoList.isEmpty() && mGameList.isEmpty() && mMusicList
				.isEmpty() && mReadList.isEmpty());
	}

	public String getBakImage() {
		return bakImage;
	}

	public void setBakImage(String bakImage) {
		this.bakImage = bakImage;
	}

	/**
	 * packageId starts as an empty string, so it is non-null before any setter call.
	 */
	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	
	public void setLevel(String level){
		this.level = level;
	}
	
	public String getLevel(){
		return level;
	}
	
	public void setStatus(String status){
		this.status = status;
	}
	
	public String getStatus(){
		return status;
	}
	
	/**
	 * The setter is spelled setUserPkgid while the getter is getUserPkgId; both use the userPkgId
	 * field.
	 */
	public void setUserPkgid(String userPkgid){
		this.userPkgId = userPkgid;
	}
	
	public String getUserPkgId(){
		return userPkgId;
	}
	
	public void setUserPkgName(String userPkgName){
		this.userPkgName = userPkgName;
	}
	
	public String getUserPkgName(){
		return userPkgName;
	}
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public void setPackagePrice(String packagePrice){
		this.packagePrice = packagePrice;
	}
	
	public String getPackagePrice(){
		return packagePrice;
	}

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }
    
	/**
	 * isSave is declared further down; it has no initializer, so getIsSave returns null until this
	 * is called.
	 */
	public void setIsSave(String isSave){
		this.isSave = isSave;
	}
	
	public String getIsSave(){
		return this.isSave;
	}
    private String isSave;

	/**
	 * jumpAspirecnUrl is a plain stored string with no default, so it is null until set.
	 */
	public String getJumpAspirecnUrl() {
		return jumpAspirecnUrl;
	}

	public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
		this.jumpAspirecnUrl = jumpAspirecnUrl;
	}
    
	
	
}
