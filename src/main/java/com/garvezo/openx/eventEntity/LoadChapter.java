/*
 * Event object carrying one message string, fixed at construction and read back unchanged.
 */
package com.garvezo.openx.eventEntity;

public class LoadChapter {
    private String msg;

    public LoadChapter(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
