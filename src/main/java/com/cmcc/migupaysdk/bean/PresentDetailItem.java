/*
 * Public-field holder for one gift record, mixing string values with two booleans, isExpireItem
 * and tag, that default to false.
 */
package com.cmcc.migupaysdk.bean;

public final class PresentDetailItem {
    public String presentTime;
    public String orderId;
    public String orderResult;
    public String count;
    public String companyID;

    public boolean isExpireItem;
    public String isExpire;
    public String transactionId;
    public String reason;
    public String bizEXT;
    public String endTime;

    public boolean tag;
}
