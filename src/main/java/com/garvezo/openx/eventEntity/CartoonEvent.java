/*
 * Event holding a single message string that is fixed when the event is built.
 */
package com.garvezo.openx.eventEntity;

public class CartoonEvent {
    private String msg;

    public CartoonEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
