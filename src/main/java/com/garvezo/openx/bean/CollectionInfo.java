/*
 * Serializable wrapper that pairs a total count, held as a String, with a list of CollectionBean
 * entries, each exposed through a plain get/set pair.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: CollectionInfo
 * @Description: 业务-收藏信息
 * 
 */
public class CollectionInfo implements Serializable {
    private static final long serialVersionUID = 11L;
    public static String COLLECTION_COUNTS = "counts";
    private String counts;
    /**
     * Starts empty, so the getter does not yield null unless null is passed to the setter; the
     * getter returns this live list.
     */
    private List<CollectionBean> collectionList = new ArrayList<CollectionBean>();
    
    public void setCounts(String counts) {
        this.counts = counts;
    }
    
    public String getCounts() {
        return counts;
    }
    
    public List<CollectionBean> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<CollectionBean> collectionList) {
        this.collectionList = collectionList;
    }
}
