/*
 * Holds a pay request as fifteen string fields. They are the user token, company id, the partner's
 * transaction id, product info, count, prices and coupon details, a return address, two extension
 * values, the digest algorithm, and two true/false flags. It is built either empty and then filled
 * by setters, or in one call with the fifteen-argument constructor. It is Serializable, so the
 * filled object can be stored or passed on whole. toString lists every field, quoted, for logging.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * Like PayAskResponseParams, it declares no serialVersionUID, so its serial form is tied to the
 * exact field set.
 */
public final class PayRequestParams implements Serializable {
    /**
     * user token
     */
    private String token;
    /**
     * 公司ID
     */
    private String companyID;
    /**
     * 合作方唯一订单号
     */
    private String transactionId;
    /**
     * 产品ID|产品数量|产品价格
     */
    private String producatInfo;
    /**
     * 总数量
     */
    private String count;
    /**
     * 总价格（扣减优惠劵后总价格）
     */
    private String totalPrice;
    /**
     * 优惠扣减价格
     */
    private String priceInfo;
    /**
     * 优惠码
     */
    private String couponPrice;
    /**
     * 优惠扣减数量
     */
    private String couponCount;
    /**
     * 返回地址
     */
    private String returnUrl;
    /**
     * 扩展信息
     */
    private String bizEXT;
    /**
     * objectId
     */
    private String idEXT;
    /**
     * MD5/RSA
     */
    private String digestAlg;
    /**
     * 是否显示营销信息(true/false)
     */
    private String isMarketing;
    /**
     * 是否支持话费支付
     */
    private String isPhonePayNeeded;

    /**
     * isPhonePayNeeded comes first here although its field is declared last, and isMarketing comes
     * last. All fifteen parameters are Strings, so a call that follows field order instead still
     * compiles. That call would put the token into isPhonePayNeeded and shift every later value
     * one slot.
     */
    public PayRequestParams(String isPhonePayNeeded, String token, String companyID, String transactionId, String producatInfo,
                            String count, String totalPrice, String priceInfo, String couponPrice, String couponCount,
                            String returnUrl, String bizEXT, String idEXT, String digestAlg, String isMarketing) {
        this.isPhonePayNeeded = isPhonePayNeeded;
        this.token = token;
        this.companyID = companyID;
        this.transactionId = transactionId;
        this.producatInfo = producatInfo;
        this.count = count;
        this.totalPrice = totalPrice;
        this.priceInfo = priceInfo;
        this.couponPrice = couponPrice;
        this.couponCount = couponCount;
        this.returnUrl = returnUrl;
        this.bizEXT = bizEXT;
        this.idEXT = idEXT;
        this.digestAlg = digestAlg;
        this.isMarketing = isMarketing;
    }

    /**
     * Leaves all fields null; callers fill them through the setters.
     */
    public PayRequestParams() {
    }

    public final String getIsMarketing() {
        return isMarketing;
    }

    public final void setIsMarketing(String isMarketing) {
        this.isMarketing = isMarketing;
    }

    public final String getReturnUrl() {
        return returnUrl;
    }

    public final void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public final String getIdEXT() {
        return idEXT;
    }

    public final void setIdEXT(String idEXT) {
        this.idEXT = idEXT;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getPriceInfo() {
        return priceInfo;
    }

    public final void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public final String getCompanyID() {
        return companyID;
    }

    public final void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public final String getTransactionId() {
        return transactionId;
    }

    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Expected as id|quantity|price text: for example, item A with quantity 2 at price 100 gives
     * A|2|100. Nothing here parses or checks it.
     */
    public final String getProducatInfo() {
        return producatInfo;
    }

    public final void setProducatInfo(String producatInfo) {
        this.producatInfo = producatInfo;
    }

    public final String getCount() {
        return count;
    }

    public final void setCount(String count) {
        this.count = count;
    }

    /**
     * Holds the price after deduction: for example, 100 with a 20 deduction is stored as 80. This
     * class neither computes nor checks that result.
     */
    public final String getTotalPrice() {
        return totalPrice;
    }

    public final void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public final String getCouponPrice() {
        return couponPrice;
    }

    public final void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public final String getCouponCount() {
        return couponCount;
    }

    public final void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public final String getBizEXT() {
        return bizEXT;
    }

    public final void setBizEXT(String bizEXT) {
        this.bizEXT = bizEXT;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    /**
     * Held as text, so a caller testing it must compare the string with equals rather than treat
     * it as a boolean.
     */
    public final String getIsPhonePayNeeded() {
        return isPhonePayNeeded;
    }

    public final void setIsPhonePayNeeded(String isPhonePayNeeded) {
        this.isPhonePayNeeded = isPhonePayNeeded;
    }

    @Override
    public final String toString() {
        // Unlike the other beans, each value is wrapped in single quotes, so an empty string shows
        // as '' while null shows as 'null'.
        return "PayRequestParams{" +
                "token='" + token + '\'' +
                ", companyID='" + companyID + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", producatInfo='" + producatInfo + '\'' +
                ", count='" + count + '\'' +
                ", totalPrice='" + totalPrice + '\'' +
                ", priceInfo='" + priceInfo + '\'' +
                ", couponPrice='" + couponPrice + '\'' +
                ", couponCount='" + couponCount + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", bizEXT='" + bizEXT + '\'' +
                ", idEXT='" + idEXT + '\'' +
                ", digestAlg='" + digestAlg + '\'' +
                ", isMarketing='" + isMarketing + '\'' +
                ", isPhonePayNeeded='" + isPhonePayNeeded + '\'' +
                '}';
    }
}
