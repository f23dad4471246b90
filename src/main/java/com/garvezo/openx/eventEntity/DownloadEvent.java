/*
 * Event wrapping a message string, set once at construction with no setter.
 */
package com.garvezo.openx.eventEntity;

public class DownloadEvent {
    private String msg;

    public DownloadEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
