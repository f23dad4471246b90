/*
 * Carries a balance query for an account: the passId under IDValue, a nonce, the digest algorithm,
 * a showExpire flag and a sign. The three-argument constructor fills only the first three fields.
 * showExpire keeps its true default, and sign stays null until setSign is called, so the signature
 * is attached as a separate step.
 */
package com.cmcc.migupaysdk.bean;

public final class MiguMoneyRemainingRequestParams {
    /**
     * passId
     */
    private String IDValue;
    /**
     * 随机数
     */
    private String nonce;
    /**
     * 加密类型
     */
    private String digestAlg;
    /**
     * 是否包含过去的
     */
    private String showExpire = "true";
    /**
     * 签名
     */
    private String sign;

    public final String getIDValue() {
        return IDValue;
    }

    public final void setIDValue(String IDValue) {
        this.IDValue = IDValue;
    }

    public final String getNonce() {
        return nonce;
    }

    public final void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public final String getShowExpire() {
        return showExpire;
    }

    public final void setShowExpire(String showExpire) {
        this.showExpire = showExpire;
    }

    public final String getSign() {
        return sign;
    }

    public final void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public final String toString() {
        // showExpire is not included in this text.
        return "MiguMoneyRemainingRequestParams [IDValue=" + IDValue
                + ", nonce=" + nonce + ", digestAlg=" + digestAlg + ", sign="
                + sign + "]";
    }

    /**
     * Arguments are IDValue, nonce and digestAlg in that order, all Strings, so swapped arguments
     * still compile.
     */
    public MiguMoneyRemainingRequestParams(String IDValue, String nonce, String digestAlg) {
        this.IDValue = IDValue;
        this.nonce = nonce;
        this.digestAlg = digestAlg;
    }

    /**
     * Leaves every field null except showExpire.
     */
    public MiguMoneyRemainingRequestParams() {
    }
}
