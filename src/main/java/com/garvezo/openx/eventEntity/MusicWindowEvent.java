/*
 * Event wrapping one message string that is set once and only read through getMsg.
 */
package com.garvezo.openx.eventEntity;

public class MusicWindowEvent {
    private String msg;

    public MusicWindowEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
