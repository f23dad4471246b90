/*
 * Serializable record of one cartoon chapter with id, name, free type, address, price and number,
 * each a String with a plain getter and setter.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class CartoonChapterInfo implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String chapterId;
    private String chapterName;
    private String freeType;
    private String chapterAddress;
    private String chapterPrice;
    /**
     * chapterNum is text, so sorting chapters by it as strings puts "10" before "9"; callers
     * needing numeric order must parse it first.
     */
    private String chapterNum;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getFreeType() {
        return freeType;
    }

    public void setFreeType(String freeType) {
        this.freeType = freeType;
    }

    public String getChapterAddress() {
        return chapterAddress;
    }

    public void setChapterAddress(String chapterAddress) {
        this.chapterAddress = chapterAddress;
    }

    public String getChapterPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

}
