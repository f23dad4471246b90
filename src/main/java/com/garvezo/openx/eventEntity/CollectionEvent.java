/*
 * Event carrying one message string, set by the constructor and exposed through a getter.
 */
package com.garvezo.openx.eventEntity;

public class CollectionEvent {
    private String msg;

    public CollectionEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
