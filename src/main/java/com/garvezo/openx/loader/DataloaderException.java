/*
 * Checked exception that carries a server result code alongside its message, returned by
 * getResultCode.
 */
package com.garvezo.openx.loader;

public class DataloaderException extends Exception {

    String mResultCode;

    public DataloaderException(String rc, String message) {
        super(message);
        mResultCode = rc;
    }

    public String getResultCode() {
        return mResultCode;
    }
}
