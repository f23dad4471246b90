/*
 * Holds the settings for one popup dialog as a serializable bean of five strings, read and written
 * only through plain accessors.
 */
package com.garvezo.openx.bean;

import java.io.Serializable;

public class HomeDialogInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String                      isPopupWindow;
    private String                      pageId;
    /**
     * Frequency and interval are kept as strings; nothing here parses them, so their units and
     * format are whatever the caller supplies.
     */
    private String                      popupFreq;

    public String getIsPopupWindow() {
        return isPopupWindow;
    }

    public void setIsPopupWindow(String isPopupWindow) {
        this.isPopupWindow = isPopupWindow;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPopupFreq() {
        return popupFreq;
    }

    public void setPopupFreq(String popupFreq) {
        this.popupFreq = popupFreq;
    }

    public String getPopupInterval() {
        return popupInterval;
    }

    public void setPopupInterval(String popupInterval) {
        this.popupInterval = popupInterval;
    }

    public String getPublishStamp() {
        return publishStamp;
    }

    public void setPublishStamp(String publishStamp) {
        this.publishStamp = publishStamp;
    }

    /**
     * Declared after the accessors that use them, which Java allows; like the others they are null
     * until set.
     */
    private String popupInterval;
    private String publishStamp;

}
