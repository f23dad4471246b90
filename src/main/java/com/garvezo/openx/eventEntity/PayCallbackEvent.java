/*
 * Event holding one result string; the constructor's msg argument is stored as that result.
 */
package com.garvezo.openx.eventEntity;

public class PayCallbackEvent {
    private String result;

    public PayCallbackEvent(String msg) {
        this.result = msg;
    }

    public String getResult() {
        return result;
    }

}
