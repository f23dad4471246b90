/*
 * Carries the query for one page of gift records as strings. It holds the account passid, page
 * number and size, an optional time window, the digest algorithm, and status and type filters. It
 * can be built empty and filled by setters, or built in one call by the eight-argument
 * constructor. Either way, showExpire starts as the string true.
 */
package com.cmcc.migupaysdk.bean;

public final class GiveRecordsRequestParams {
    //        用户passId
    private String passid;
    //        是否显示过期的赠送记录 true为显示 false为不显示
    private String showExpire = "true";
    //        页码
    private String page_no;
    //        页码大小
    private String page_size;
    //        赠送开始时间(选传)yyyyMMddHHMMss
    private String startTime;
    //        赠送结束时间（选传)yyyyMMddHHMMss
    private String endTime;
    //        加密类型：RSA MD5
    private String digestAlg;
    /**
     * Status and type have no default and stay null unless set.
     */
    private String status;
    private String type;

    /**
     * Leaves every field null except showExpire.
     */
    public GiveRecordsRequestParams() {
    }

    /**
     * Takes passid, page_no, page_size, startTime, endTime, digestAlg, status and type in that
     * order. All eight are Strings, so swapped arguments still compile. showExpire is not a
     * parameter and keeps its true default.
     */
    public GiveRecordsRequestParams(String passid, String page_no, String page_size, String startTime, String endTime, String digestAlg, String status, String type) {
        this.passid = passid;
        this.page_no = page_no;
        this.page_size = page_size;
        this.startTime = startTime;
        this.endTime = endTime;
        this.digestAlg = digestAlg;
        this.status = status;
        this.type = type;
    }

    public final String getPassid() {
        return passid;
    }

    public final void setPassid(String passid) {
        this.passid = passid;
    }

    public final String getShowExpire() {
        return showExpire;
    }

    public final void setShowExpire(String showExpire) {
        this.showExpire = showExpire;
    }

    public final String getPage_no() {
        return page_no;
    }

    public final void setPage_no(String page_no) {
        this.page_no = page_no;
    }

    public final String getPage_size() {
        return page_size;
    }

    public final void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public final String toString() {
        // showExpire is left out of this text, so a log line does not show whether expired records
        // were requested.
        return "GiveRecordsRequestParams [passid=" + passid + ", page_no=" + page_no + ", page_size=" + page_size
                + ", startTime=" + startTime + ", endTime=" + endTime + ", digestAlg=" + digestAlg
                + ", status=" + status + ", type=" + type + "]";
    }
}
