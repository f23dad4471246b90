/*
 * Event holding one message string, set by the constructor and read through getMsg.
 */
package com.garvezo.openx.eventEntity;

public class HistoryEvent {
    private String msg;

    public HistoryEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
