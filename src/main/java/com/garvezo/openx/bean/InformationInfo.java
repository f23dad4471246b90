/*
 * Holds one information entry, its title, name, time, comment and three lists, as a serializable
 * bean, with key constants naming the matching entries. Lists are null until set and are stored
 * and returned by reference, so callers share them.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.util.DataFieldUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape and any field change
 * breaks reading older serialized instances.
 */
public class InformationInfo implements Serializable {
    /**
     * Constant names are spelled INFROMATION for most keys and INFORMATION for the last two; code
     * must use the names exactly as declared.
     */
    public static final String INFROMATION_TITLE = "title";
    public static final String INFROMATION_TYPE = "contentType";
    public static final String INFROMATION_SOURCE = "source";
    public static final String INFROMATION_CONTENT = "cusContent";
    public static final String INFROMATION_DATA = "date";
    public static final String INFROMATION_ITEM = "item";
    public static final String INFROMATION_LIST = "itemList";
    public static final String INFORMATION_DETAIL = "advisoryInfoDetail";
    public static final String INFORMATION_COMMENT = "comment";

    private String title;
    private String time;
    private String name;
    private String mComment;
    /**
     * mItems and mInfoList have the same element type but are separate fields with separate
     * accessors; setting one never fills the other.
     */
    private List<InformationItem> mItems;
    private List<InformationItem> mInfoList;
    private List<DataFieldUtil.Item> mDataList;


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setmItems(List<InformationItem> mItems) {
        this.mItems = mItems;
    }

    public List<InformationItem> getmItems() {
        return mItems;
    }

    public void setmDataList(List<DataFieldUtil.Item> mDataList) {
        this.mDataList = mDataList;
    }

    public List<DataFieldUtil.Item> getmDataList() {
        return mDataList;
    }

    public void setmInfoList(List<InformationItem> mInfoList) {
        this.mInfoList = mInfoList;
    }

    public List<InformationItem> getmInfoList() {
        return mInfoList;
    }

    public void setmComment(String mComment) {
        this.mComment = mComment;
    }

    public String getmComment() {
        return mComment;
    }
}
