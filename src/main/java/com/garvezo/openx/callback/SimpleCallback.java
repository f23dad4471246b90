/*
 * Adds a success path carrying a path string to the failure method inherited from BaseCallback.
 */
package com.garvezo.openx.callback;

public abstract class SimpleCallback extends BaseCallback {

    public abstract void onSuccess(String path);

}
