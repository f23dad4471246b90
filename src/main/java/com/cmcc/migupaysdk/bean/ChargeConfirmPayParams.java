/*
 * Holds the nine string fields of a confirm-pay request for a charge as a plain mutable bean. A
 * caller fills it through the setters, including sign and digestAlg, and reads it back through the
 * getters. toString renders every field for logging.
 */
package com.cmcc.migupaysdk.bean;

/**
 * Final and with no declared constructor, so only the implicit no-arg constructor exists and every
 * field starts null until its setter runs.
 */
public final class ChargeConfirmPayParams {
    private String nav;
    private String action;
    private String orderId;
    /**
     * The amount is kept as text, so any numeric check or arithmetic is left to the code that
     * reads it.
     */
    private String amount;
    private String passid;
    private String digestAlg;
    private String aliwap2sdk;
    private String aliH5;
    private String sign;

    public final String getNav() {
        return nav;
    }

    public final void setNav(String nav) {
        this.nav = nav;
    }

    public final String getAction() {
        return action;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final String getPassid() {
        return passid;
    }

    public final void setPassid(String passid) {
        this.passid = passid;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public final String getAliwap2sdk() {
        return aliwap2sdk;
    }

    public final void setAliwap2sdk(String aliwap2sdk) {
        this.aliwap2sdk = aliwap2sdk;
    }

    public final String getAliH5() {
        return aliH5;
    }

    public final void setAliH5(String aliH5) {
        this.aliH5 = aliH5;
    }

    public final String getSign() {
        return sign;
    }

    public final void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public final String toString() {
        // Each field is concatenated directly, so a null field prints as the word null rather than
        // being skipped.
        return "ChargeConfrimPayParams [nav=" + nav + ", action=" + action + ", orderId=" + orderId + ", amount="
                + amount + ", passid=" + passid + ", digestAlg=" + digestAlg + ", aliwap2sdk=" + aliwap2sdk
                + ", aliH5=" + aliH5 + ", sign=" + sign + "]";
    }
}
