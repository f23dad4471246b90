/*
 * Event carrying one message string, stored at construction and returned unchanged.
 */
package com.garvezo.openx.eventEntity;

public class SingleMusicEvent {
    private String mMsg;

    public SingleMusicEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
