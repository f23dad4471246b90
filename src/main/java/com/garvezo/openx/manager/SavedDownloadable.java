/*
 * Adds to Downloadable getters for an initial state, path, size and net report URL.
 */
package com.garvezo.openx.manager;

public interface SavedDownloadable extends Downloadable {

    public int getInitState();

    public String getInitPath();

    public long getInitSize();

    public String getInitNetReportUrl();
}
