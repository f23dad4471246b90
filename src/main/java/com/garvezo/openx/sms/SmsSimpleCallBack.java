package com.garvezo.openx.sms;

/**
 * Subclasses must handle success and failure; onTimeout does nothing unless overridden.
 */
public abstract class SmsSimpleCallBack {

    /**
     * 发送成功回调
     *
     * @param phone   电话号码
     * @param content 短信内容
     */
    public abstract void onSendSuccess(String phone, String content);

    /**
     * 发送失败回调
     *
     * @param phone   电话号码
     * @param content 短信内容
     */
    public abstract void onSendFailure(String phone, String content);

    /**
     * 超时无响应回调
     */
    public void onTimeout() {
    }
}
