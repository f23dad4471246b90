/*
 * Event carrying a subscription state code that is set at construction.
 */
package com.garvezo.openx.eventbus;

public class OrderEvent {

    public static final int STATE_SUBSCRIBE = 0;
    public static final int STATE_UNSUBSRIBE = 1;

    int mState = STATE_UNSUBSRIBE;

    public OrderEvent(int state) {
        this.mState = state;
    }

    public boolean isSubscribe() {

        // Any value other than 0, including an unknown code, reads as not subscribed.
        return mState == STATE_SUBSCRIBE;
    }
}
