/*
 * Holds the reply to a pay-ask request. It contains the status code and message, the order id, the
 * account's passid, phone, e-mail and nickname, two password flags, the amounts used, remaining
 * and in total, and the digest algorithm with its sign. Every field is a String with a getter and
 * a setter. Because the class is Serializable, the whole reply can be written out as one object.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Changing the
 * fields changes that value, and objects serialized before the change will not deserialize.
 */
public final class PayAskResponseParams implements Serializable {
    /**
     * 状态码
     */
    private String code;
    /**
     * 错误信息
     */
    private String message;
    /**
     * 订单号
     */
    private String orderId;
    /**
     * 哼哈帐户
     */
    private String passid;
    /**
     * 手机号
     */
    private String phoneNo;
    /**
     * 邮箱
     */
    private String email;
    /**
     * nickName
     */
    private String nickname;
    /**
     * 是否已设置密码
     */
    private String isPasswdExsit;
    /**
     * 是否需要密码
     */
    private String isPasswdRequired;
    /**
     * 使用金额
     */
    private String toUseCount;
    /**
     * 还能使用的金额
     */
    private String canUseCount;
    /**
     * 总金额
     */
    private String totalCount;
    /**
     * 加密算法
     */
    private String digestAlg;
    /**
     * 签名
     */
    private String sign;

    /**
     * The code is a String, so test it against string codes such as Constants.CODE_SUCCESS with
     * equals, since == compares references.
     */
    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getPassid() {
        return passid;
    }

    public final void setPassid(String passid) {
        this.passid = passid;
    }

    public final String getPhoneNo() {
        return phoneNo;
    }

    public final void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    /**
     * The password flags come back as text, not booleans, so callers must compare the string value
     * themselves.
     */
    public final String getIsPasswdExsit() {
        return isPasswdExsit;
    }

    public final void setIsPasswdExsit(String isPasswdExsit) {
        this.isPasswdExsit = isPasswdExsit;
    }

    public final String getIsPasswdRequired() {
        return isPasswdRequired;
    }

    public final void setIsPasswdRequired(String isPasswdRequired) {
        this.isPasswdRequired = isPasswdRequired;
    }

    /**
     * toUseCount, canUseCount and totalCount are text too. Any arithmetic on them needs parsing
     * first, and that parse fails on a null or non-numeric value.
     */
    public final String getToUseCount() {
        return toUseCount;
    }

    public final void setToUseCount(String toUseCount) {
        this.toUseCount = toUseCount;
    }

    public final String getCanUseCount() {
        return canUseCount;
    }

    public final void setCanUseCount(String canUseCount) {
        this.canUseCount = canUseCount;
    }

    public final String getTotalCount() {
        return totalCount;
    }

    public final void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    /**
     * The sign is stored as received; nothing in this class checks it against the other fields.
     */
    public final String getSign() {
        return sign;
    }

    public final void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public final String toString() {
        // Prints all fourteen fields, sign included, with each null shown as null.
        return "PayAskResponseParams [code=" + code + ", message=" + message + ", orderId=" + orderId + ", passid="
                +passid+", phoneNo=" + phoneNo + ", email=" + email + ", nickname=" + nickname
                + ", isPasswdExsit=" + isPasswdExsit + ", isPasswdRequired=" + isPasswdRequired
                + ", toUseCount=" + toUseCount + ", canUseCount=" + canUseCount + ", totalCount=" + totalCount
                + ", digestAlg=" + digestAlg + ", sign=" + sign + "]";
    }
}
