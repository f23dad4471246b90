/*
 * Holds one favorites entry as a mutable, serializable value object with paired getters and
 * setters, plus a list of child entries of the same type, so entries can nest. The public static
 * strings carry key names such as "id", "contentId" and "counts"; nothing in this class reads
 * them, and title and imageurl have no matching key.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionBean implements Serializable {
    
    public static String COLLECTIONS = "collections";
    public static String COLLECTION = "collection";
    public static String COLLECTION_ID = "id";
    public static String COLLECTION_CONTENTID = "contentId";
    public static String COLLECTION_PACKAGEID = "packageId";
    public static String COLLECTION_PACKAGEICON = "packageIcon";
    public static String COLLECTION_ICON = "icon";
    public static String COLLECTION_AUTHOR = "author";
    public static String COLLECTION_TYPE = "type";
    public static String COLLECTION_SUMMARY = "summary";
    public static String COLLECTION_NAME = "name";
    public static String COLLECTION_COUNTS = "counts";
    public static String COLLECTION_CONTENTTYPE = "contentType";
    public static String COLLECTION_CONTENTSET_ID = "contentSetId";
    /**
     * All fields are null or false until their setters run, and no setter checks its argument.
     */
    private String id;
    private String contentId;
    private String packageId;
    private String packageIcon;
    private String title;
    private String imageurl;
    /**
     * Both flags default to false; the show flag set by setShowCheckBox is read back through
     * getShwoCheckBox.
     */
    private boolean isChecked;
    private String type;
    private String summary;
    private String name;
    /**
     * counts is kept as a String, so any arithmetic on it needs parsing first.
     */
    private String counts;
    private String author;
    private boolean isShowCheckBox;
    /**
     * Starts as an empty ArrayList, so getCollectionList returns a non-null list unless
     * setCollectionList is given null.
     */
    private List<CollectionBean> collectionList = new ArrayList<CollectionBean>();
    private String contentSetId;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    
    public String getContentId() {
        return contentId;
    }
    
    public void setShowCheckBox(boolean isShow) {
        isShowCheckBox = isShow;
    }
    
    public boolean getShwoCheckBox() {
        return isShowCheckBox;
    }
    
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
    
    public boolean getChecked() {
        return isChecked;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPackageIcon(String packageIcon) {
        this.packageIcon = packageIcon;
    }
    
    public String getPackageIcon() {
        return packageIcon;
    }
    
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
    
    public String getPackageId() {
        return packageId;
    }
    
    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this bean's
     * children.
     */
    public List<CollectionBean> getCollectionList() {
        return collectionList;
    }

    /**
     * Replaces the reference outright; the bean then shares the caller's list, and later changes
     * made through either side are seen by both.
     */
    public void setCollectionList(List<CollectionBean> collectionList) {
        this.collectionList = collectionList;
    }


    public void setAuthor(String author) {
        this.author = author;
    }


    public String getAuthor() {
        return author;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getType() {
        return type;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }


    public String getSummary() {
        return summary;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }
    
    public void setCounts(String counts) {
        this.counts = counts;
    }
    
    public String getCounts() {
        return counts;
    }
    
    public String getContentSetId() {
        return contentSetId;
    }
    
    public void setContentSetId(String contentSetId) {
        this.contentSetId = contentSetId;
    }
    
}
