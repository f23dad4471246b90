/*
 * Receives the key, code and payload broadcast by LayoutParser.onStateChange.
 */
package com.garvezo.openx.parse;

public interface StateChangeListener {
    public final static int STATE_RED_NUM = 1000;

    public void onStateChanged(int key, int code, Object obj);
}
