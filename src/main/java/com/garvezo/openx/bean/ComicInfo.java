/*
 * Mutable, serializable data holder for one comic item and its details: identity, title and
 * images, playback position fields, pricing, package and membership data, a list of serial
 * episodes, and four recommendation lists of video, game, music and reading items. The public
 * static final strings are key names for these properties, and no code in this class reads them.
 * Most members are plain get/set pairs. The four recommendation lists have getters only, so they
 * are filled by adding to the returned lists, and isRecommendEmpty reports whether all four are
 * still empty.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.util.DataFieldUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComicInfo implements Serializable{
    /**
     * An explicit version keeps serialized instances readable after compatible changes such as
     * added fields; changing this number makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public static final String USER_INFO = "userInfo";
    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_NAME = "videoName";
    public static final String VIDEO_PIC = "pic";
    public static final String VIDEO_TYPE = "videoType";
    public static final String VIDEO_PRICE = "videoPrice";
    public static final String VIDEO_AUTHOR = "videoAuthor";
    public static final String VIDEO_DESC = "videoDesc";
    public static final String VIDEO_IMG = "videoImage";
    public static final String VIDEO_DETAIL = "videoDetail";
    
    /**
     * Key names for the episode list and its per-episode fields such as id, order, url, price and
     * duration.
     */
    public static final String SERIALL_LIST = "serialList";
    public static final String SERIAL_FREETYPE = "freeType";
    public static final String SERIAL_ID = "serialId";
    public static final String SERIAL_NAME = "serialName";
    public static final String SERIAL_ORDER = "serialOrder";
    public static final String SERIAL_URL = "serialUrl";
    public static final String SERIAL_PRICE = "serialPrice";
    public static final String SERIAL_TIME = "serialDuration";
    public static final String VIDEO_RECOMMENDDATA = "recommendData";
    public static final String VIDEO_SERIAL = "VideoSerial";
    public static final String SERIAL_COUNT = "serialCount";
    public static final String SERIAL_SCORE = "serialScore";
    /**
     * Key names for membership level, status, and package id and name.
     */
    public static final String USER_LEVEL = "level";
    public static final String USER_STATUS = "status";
    public static final String USER_PKGID = "pkgId";
    public static final String USER_PKGNAME = "pkgName";
    /**
     * Key names for package details; packageName and packagePrice have fields further down, while
     * desc, pic and number have none in this class.
     */
    public static final String VIDEO_PACKAGEINFO = "packageInfo";
    public static final String VIDEO_PACKAGEDESC = "packageDesc";
    public static final String VIDEO_PACKAGENAME = "packageName";
    public static final String VIDEO_PACKAGEPIC = "packagePic";
    public static final String VIDEO_PACKAGEPRICE = "packagePrice";
    public static final String VIDEO_PACKAGENUM = "packageNumber";

    public static final String ISSAVE = "isSave";
    public static final String TAG_CONTENT_CODE = "contentCode";
    public static final String BAKIMG = "bakImage";
    public static final String VIDEO_ISSUBSCRIBE = "isSubscribe";

    public static final String CPID = "cpId";
    public static final String SERIAL_VIDEOPROTAGONIST = "videoProtagonist";
    public static final String SERIAL_VIDEOCONTENTTYPE = "videoContentType";
    public static final String SERIAL_VIDEOAREA = "videoArea";
    public static final String SCREENSHOT_LIST = "screenShotList";
    public static final String DURATION = "duration";
    public static final String JUMP_ASPIRECN_URL = "jumpAspirecnUrl";

    /**
     * Every String field starts null except serviceMobile and isSubscribe, which start as empty
     * strings, so those two getters return "" rather than null until they are set.
     */
    private String id;
    private String title;
    private String coverIcon;
    private String playerUrl;
    private int currentProgress; //用于显示视频当前进度
    
    private String viewFlat;
    private String beginTime;
    private String endTime;
    /**
     * currentPosition and lastPosition are int while duration is long, and no setter checks that a
     * position lies between zero and duration.
     */
    private int currentPosition;
    private int lastPosition;//用于断点续播
    private long duration;
    private String videoAuthor;
    private String videoDesc;
    private String videoPrice;
    private String videoType;
    private String jumpAspirecnUrl;

    /**
     * serialCount is stored separately and is not derived from serialList; for example, three
     * added episodes still report a count of 0 until setSerialCount(3) is called.
     */
    private int serialCount;
    /**
     * Starts as an empty list; setSerialList replaces the reference, and the getter returns the
     * live list.
     */
    private List<VideoSerial> serialList = new ArrayList<VideoSerial>();

    private String videoContentType;
    private String videoArea;//地区
    private String videoProtagonist;//主演
    private String shortLead;//剧情解析

    private String serviceMobile = "";
    /**
     * These four recommendation lists start empty and have no setters; they are filled by adding
     * to what their getters return.
     */
    private List<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
    private List<GameInfo> mGameList = new ArrayList<GameInfo>();
    private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    private List<ReadDetailInfo> mReadList = new ArrayList<ReadDetailInfo>();
    /**
     * Unlike the lists above, this starts null and changes only through setScreenShotList, so
     * callers must check for null.
     */
    private DataFieldUtil.DataList screenShotList;

    private String level;
    private String status;
    //会员包id
    private String memberPkgId;
    //会员包名称
    private String memberPkgName;
    private String isSubscribe="";    
    private String cpId;
    /**
     * Defaults to true; only setNeedShowDivider changes it.
     */
    private boolean isNeedShowDivider = true;
    public boolean isNeedShowDivider() {
        return isNeedShowDivider;
    }

    public void setNeedShowDivider(boolean isNeedShowDivider) {
        this.isNeedShowDivider = isNeedShowDivider;
    }

    /**
     * id, title, coverIcon and playerUrl hold plain values; their setters accept null.
     */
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

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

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

    /**
     * Stores the price as the given text, with no format or numeric check.
     */
    public void setVideoPrice(String price) {
        this.videoPrice = price;
    }

    public int getSerialCount() {
        return serialCount;
    }

    public void setSerialCount(int serialCount) {
        this.serialCount = serialCount;
    }

    public List<VideoSerial> getSerialList() {
        return serialList;
    }

    public void setSerialList(List<VideoSerial> serialList) {
        this.serialList = serialList;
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

    public String getServiceMobile() {
        return serviceMobile;
    }

    public void setServiceMobile(String serviceMobile) {
        this.serviceMobile = serviceMobile;
    }

    /**
     * Returns the live list, not a copy; adding to it fills the video part of the recommendations
     * that isRecommendEmpty checks.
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

    public DataFieldUtil.DataList getScreenShotList() {
        return screenShotList;
    }

    public void setScreenShotList(DataFieldUtil.DataList screenShotList) {
        this.screenShotList = screenShotList;
    }
    
    /**
     * Returns true only when the video, game, music and read lists are all empty; a single game
     * item makes it false. No null check is needed, since these lists start as empty lists and
     * have no setters.
     */
    public boolean isRecommendEmpty() {
        return mVideoList.isEmpty() && mGameList.isEmpty() && mMusicList.isEmpty() && mReadList.isEmpty();
    }

    public void setLevel(String level) {
        this.level = level;
    }
    
    public String getLevel() {
        return level;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setMemberPkgId(String memberPkgId) {
        this.memberPkgId = memberPkgId;
    }
    
    public String getMemberPkgId() {
        return memberPkgId;
    }
    
    public void setMemberPkgName(String memberPkgName) {
        this.memberPkgName = memberPkgName;
    }
    
    public String getMemberPkgName() {
        return memberPkgName;
    }

    //定义漫画包名称
    private String packageName;
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getPackageName() {
        return packageName;
    }
    //定义漫画包的价格
    private String packagePrice;
    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }
    public String getPackagePrice() {
        return packagePrice;
    }
    
    public String getIsSubscribe() {
        return isSubscribe;
    }
    
    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe=isSubscribe;
    }
    
    public String getCpId() {
        return cpId;
    }
    
    public void setCpId(String cpId) {
        this.cpId=cpId;
    }

    /**
     * isSave is stored as text, not a boolean, and starts null.
     */
    private String isSave;
    public void setIsSave(String isSave) {
        this.isSave = isSave;
    }
    public String getIsSave() {
        return isSave;
    }

    private String bakImage;
    
    public String getBakImage() {
        return bakImage;
    }

    public void setBakImage(String bakImage) {
        this.bakImage = bakImage;
    }

    /**
     * Returns the stored link text unchanged; nothing here validates it as a URL.
     */
    public String getJumpAspirecnUrl() {
        return jumpAspirecnUrl;
    }

    public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
        this.jumpAspirecnUrl = jumpAspirecnUrl;
    }




}
