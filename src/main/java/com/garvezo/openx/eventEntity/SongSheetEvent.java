/*
 * Event holding a single message string, set by the constructor and read through its getter.
 */
package com.garvezo.openx.eventEntity;

public class SongSheetEvent {
    private String msg;

    public SongSheetEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
