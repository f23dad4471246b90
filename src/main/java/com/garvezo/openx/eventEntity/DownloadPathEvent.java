/*
 * Event carrying a download path string that is fixed at construction; the field is
 * package-visible but has no setter.
 */
package com.garvezo.openx.eventEntity;

public class DownloadPathEvent {

    String mDownloadPath;

    public DownloadPathEvent(String path) {
        mDownloadPath = path;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }
}
