/*
 * Base for listeners told the manager's downloading count when a download task starts, finishes or
 * fails.
 */
package com.plugin.dmr.network;

public abstract class MyDownloadingCountChanagedListener extends MutipleListener {

    public MyDownloadingCountChanagedListener(String cfn) {
        super(cfn);
    }

    public abstract void onDownloadingCountChanged(int countChanged);
}
