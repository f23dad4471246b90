/*
 * Holds one episode of a video: its ID, name, URL, charge type, order, score, duration, price,
 * picture and description, plus two display flags for a checkbox. It is serializable, so it can
 * travel inside the serializable VideoInfo that keeps a list of these. Every member is a plain
 * getter or setter, and no field is computed from another.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

/**
 * 剧集信息实体类
 *
 */
public class VideoSerial implements Serializable {
    /** serializable identity */
    private static final long serialVersionUID = 0x1L;
    /** 是否被选中 */
    private boolean isChecked = false;
    /** 是否显示多选框 */
    private boolean isShowCheckBox;
    /** serialId */
    private String serialId;
    /** 标题 */
    private String serialName;
    /** 视频url */
    private String serialUrl;
    /** 收费类型 */
    private String freeType;
    /** 剧集排序 */
    private String serialOrder;
    /** 剧集评分 */
    private String serialScore;
    /** 播放时长 */
    private long serialDuration;
    /** 剧集价格 */
    private String serialPrice;
    /** 剧集圖片 */
    private String serialTvPicture;
    /** 综艺描述 */
    private String serialDesc;
    /**
     * serialId, serialName and the other text fields have no defaults and are null until set.
     */
    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }

    public String getSerialUrl() {
        return serialUrl;
    }

    public void setSerialUrl(String serialUrl) {
        this.serialUrl = serialUrl;
    }

    public String getFreeType() {
        return freeType;
    }

    public void setFreeType(String freeType) {
        this.freeType = freeType;
    }

    /**
     * serialOrder is kept as text, so any sort on it compares characters: "10" sorts before "2"
     * unless the caller converts it to a number first.
     */
    public String getSerialOrder() {
        return serialOrder;
    }

    public void setSerialOrder(String serialOrder) {
        this.serialOrder = serialOrder;
    }

    public String getSerialScore() {
        return serialScore;
    }

    public void setSerialScore(String serialScore) {
        this.serialScore = serialScore;
    }

    /**
     * Duration is a long and defaults to 0 until set, while price and score are strings.
     */
    public long getSerialDuration() {
        return serialDuration;
    }

    public void setSerialDuration(long serialDuration) {
        this.serialDuration = serialDuration;
    }

    public String getSerialPrice() {
        return serialPrice;
    }

    public void setSerialPrice(String serialPrice) {
        this.serialPrice = serialPrice;
    }

    /**
     * isChecked starts false, so a new episode is unchecked until setIsChecked(true).
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getSerialTvPicture() {
        return serialTvPicture;
    }

    public void setSerialTvPicture(String serialTvPicture) {
        this.serialTvPicture = serialTvPicture;
    }

    public String getSerialDesc() {
        return serialDesc;
    }

    public void setSerialDesc(String serialDesc) {
        this.serialDesc = serialDesc;
    }

    /**
     * isShowCheckBox has no initializer and so defaults to false; it is independent of isChecked,
     * so an episode can be checked while its box is hidden.
     */
    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setIsShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }
}
