/*
 * Carries a confirm request for an order: action, nav, order id, digest algorithm, two Alipay mode
 * flags and the sign. All are strings set through setters after the implicit no-arg constructor.
 * It has the same fields as ChargeConfirmPayParams apart from amount and passid.
 */
package com.cmcc.migupaysdk.bean;

public final class PayConfirmParams {
    /**
     * 操作
     */
    private String action;
    /**
     * 随机数
     */
    private String nav;
    /**
     * 订单号
     */
    private String orderId;
    /**
     * 加密算法
     */
    private String digestAlg;
    /**
     * 支付宝SDK标识
     */
    private String aliwap2sdk;
    /**
     * 支付宝H5标识
     */
    private String aliH5;
    /**
     * 签名
     */
    private String sign;

    public final String getAction() {
        return action;
    }

    public final void setAction(String action) {
        this.action = action;
    }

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

    /**
     * The sign starts null and is held as given; nothing here checks it against the other fields.
     */
    public final String getSign() {
        return sign;
    }

    public final void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public final String toString() {
        // Each of the seven fields appears, with null ones printed as the word null.
        return "PayConfirmParams [action=" + action + ", nav=" + nav + ", orderId=" + orderId
                + ", digestAlg=" + digestAlg + ", aliwap2sdk=" + aliwap2sdk + ", aliH5=" + aliH5
                + ", sign=" + sign + "]";
    }
}
