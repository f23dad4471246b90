/*
 * Serializable record of one book chapter's id, name, free type, address and price, all as
 * strings, plus key string constants naming those values.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class BookChapterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Most keys equal the name of the field they relate to, but PRICE is "price" while the field
     * is chapterPrice, and CHAPTER names no field here.
     */
    public static final String CHAPTER = "chapter";
    public static final String CHAPTERID = "chapterId";
    public static final String CHAPTERNAME = "chapterName";
    public static final String FREETYPE = "freeType";
    public static final String ADDRESS = "chapterAddress";
    public static final String PRICE = "price";

    private String chapterId;
    private String chapterName;
    private String freeType;
    private String chapterAddress;
    private String chapterPrice;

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


    /**
     * The price is read through getPrice but written through setChapterPrice; both use the
     * chapterPrice field.
     */
    public String getPrice() {
        return chapterPrice;
    }

    public void setChapterPrice(String price) {
        this.chapterPrice = price;
    }


}
