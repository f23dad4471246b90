/*
 * Event object wrapping one message string, set at construction and only read afterward.
 */
package com.garvezo.openx.eventEntity;

public class BaiduPushEvent {
    private String msg;

    public BaiduPushEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
