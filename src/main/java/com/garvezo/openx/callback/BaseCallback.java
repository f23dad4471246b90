/*
 * Abstract callback base that defines only the failure path, which reports a message string.
 */
package com.garvezo.openx.callback;

public abstract class BaseCallback {

    public abstract void onFailure(String msg);
}
