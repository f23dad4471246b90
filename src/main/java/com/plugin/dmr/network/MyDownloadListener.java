/*
 * Base for per-task download callbacks, identified by a tag, so one listener per tag per task.
 */
package com.plugin.dmr.network;

import com.plugin.dmr.Iinterface.IDownloadListener;

abstract public class MyDownloadListener extends MutipleListener implements IDownloadListener {

    /**
     * 构造一个新的下载监听器
     * 
     * @param tag 监听器和任务绑定的标签
     */
    public MyDownloadListener(String tag) {
        super(tag);
    }
}
