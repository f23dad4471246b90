/*
 * Carries a confirm request for paying from the money balance: nav, order id, passid, password,
 * digest algorithm and an upgrade flag. All are strings set through setters after the implicit
 * no-arg constructor.
 */
package com.cmcc.migupaysdk.bean;

public final class MiguMoneyPayConfirmParams {
    private String nav;
    private String orderId;
    private String passid;
    private String passwd;
    private String digestAlg;
    /**
     * hasUpgrade starts as the string true, so a caller that never sets it still reads true. It is
     * a String, not a boolean.
     */
    private String hasUpgrade = "true";

    public final String getNav() {
        return nav;
    }

    public final void setNav(String nav) {
        this.nav = nav;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getPassid() {
        return passid;
    }

    public final void setPassid(String passid) {
        this.passid = passid;
    }

    public final String getPasswd() {
        return passwd;
    }

    public final void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public final String getDigestAlg() {
        return digestAlg;
    }

    public final void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public final String getHasUpgrade() {
        return hasUpgrade;
    }

    public final void setHasUpgrade(String hasUpgrade) {
        this.hasUpgrade = hasUpgrade;
    }

    @Override
    public final String toString() {
        // Every field appears here, each null one printed as null.
        return "MiguMoneyPayConfirmParams [nav=" + nav + ", orderId=" + orderId
                + ", passid=" + passid +", passwd=" + passwd + ", digestAlg=" + digestAlg + ", hasUpgrade="
                + hasUpgrade + "]";
    }
}
