/*
 * Describes either an album or a single track as a serializable bean, chosen by the int type
 * compared with TYPE_ALBUM or TYPE_MUSIC, plus string key constants naming its entries. All values
 * are only stored and returned; prices, quality and the isGaoqing/isWusun flags are strings with
 * no conversion. The track list starts empty and is handed out by reference, and musicCount is
 * kept separately from that list.
 */
package com.garvezo.openx.bean;

import com.dalravik.plugin.music.bean.NetMusicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusicInfo implements Serializable {
    /**
     * Serial version 2; streams written with any other value fail to deserialize with
     * InvalidClassException.
     */
    private static final long     serialVersionUID     = 2L;

    /**
     * The type field defaults to 0, which equals TYPE_ALBUM, so a new instance counts as an album
     * until setType(TYPE_MUSIC) is called.
     */
    public final static int       TYPE_ALBUM           = 0;
    public final static int       TYPE_MUSIC           = 1;

    public final static String    ALBUM_ICON           = "albumImage";
    public final static String    ALBUM_NAME           = "albumName";
    public final static String    ALBUM_ID             = "albumId";
    /**
     * ALBUM_AUTHOR and MUSIC_SINGER have the same value, musicSinger, so album author and track
     * singer are read under one key.
     */
    public final static String    ALBUM_AUTHOR         = "musicSinger";
    public final static String    ALBUM_MUSICS         = "musicNumber";
    public final static String    MUSIC_ICON           = "musicImage";
    public final static String    MUSIC_NAME           = "musicName";
    public final static String    MUSIC_ID             = "musicId";
    public static final String    MUSIC_SINGER         = "musicSinger";
    public static final String    MUSIC_LRC            = "musicLrc";
    public static final String    MUSIC_URL            = "musicUrl";

    public static final String    MUSIC_MUSICQUALITY   = "musicQuality";
    public static final String    MUSIC_MUSICPRICE     = "musicPrice";
    /**
     * These flags are strings, not booleans; any check of their values has to be a string
     * comparison by the caller.
     */
    public static final String    MUSIC_ISGAOQING      = "isGaoqing";
    public static final String    MUSIC_ISWUSUN        = "isWusun";
    public static final String    CPID        = "cpId";
    /**
     * Same key value as GameInfo.JUMP_ASPIRECN_URL.
     */
    public static final String    JUMP_ASPIRECN_URL        = "jumpAspirecnUrl";



    private int                   type;
    private String                musicImgUrl;
    private String                musicName;
    private String                musicId;
    private String                musicSinger;
    private String                musicLrc;
    private String                musicUrl;


    private String                musicQuality;
    private String                musicPrice;
    private String                isGaoqing;
    private String                isWusun;
    private String                cpId;
    private String jumpAspirecnUrl;

    /**
     * Not derived from musicList: setMusicList leaves it unchanged, so after setting a three-item
     * list getMusicCount still returns 0 unless setMusicCount(3) is called.
     */
    private int                   musicCount;
    /**
     * Starts empty so getMusicList is non-null on a new instance; setMusicList(null) can still
     * make it null.
     */
    private List<NetMusicInfo>    musicList            = new ArrayList<NetMusicInfo>();
    /**
     * Defaults to true until setNeedShowDivider(false).
     */
    private boolean               isNeedShowDivider    = true;

    public boolean isNeedShowDivider() {
        return isNeedShowDivider;
    }

    public void setNeedShowDivider(boolean isNeedShowDivider) {
        this.isNeedShowDivider = isNeedShowDivider;
    }

    public MusicInfo() {
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicLrc() {
        return musicLrc;
    }

    public void setMusicLrc(String musicLrc) {
        this.musicLrc = musicLrc;
    }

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

    public String getMusicImgUrl() {
        return musicImgUrl;
    }

    public void setMusicImgUrl(String musicImgUrl) {
        this.musicImgUrl = musicImgUrl;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object without touching
     * musicCount.
     */
    public List<NetMusicInfo> getMusicList() {
        return musicList;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getMusicCount() {
        return musicCount;
    }

    /**
     * Keeps the given reference, null included, and does not update musicCount.
     */
    public void setMusicList(List<NetMusicInfo> musicList) {
        this.musicList = musicList;
    }

    public String getMusicQuality() {
        return musicQuality;
    }

    public void setMusicQuality(String musicQuality) {
        this.musicQuality = musicQuality;
    }

    public String getMusicPrice() {
        return musicPrice;
    }

    public void setMusicPrice(String musicPrice) {
        this.musicPrice = musicPrice;
    }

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

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
}

    public String getJumpAspirecnUrl() {
        return jumpAspirecnUrl;
    }

    public void setJumpAspirecnUrl(String jumpAspirecnUrl) {
        this.jumpAspirecnUrl = jumpAspirecnUrl;
    }

}
