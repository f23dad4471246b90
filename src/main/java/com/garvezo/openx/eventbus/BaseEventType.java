/*
 * Holds two distinct integer codes, 4001 and 4002, shared as event identifiers.
 */
package com.garvezo.openx.eventbus;

public class BaseEventType {
    public static final int WHAT_UPDATE_NAVIGATOR_TASK = 4001;
    public static final int WHAT_GONE_GUAIDVIEW = 4002;
}
