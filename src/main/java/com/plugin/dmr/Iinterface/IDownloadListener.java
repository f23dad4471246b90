package com.plugin.dmr.Iinterface;

/**
 * Callbacks for one download. onProgress passes the bytes so far first, then the total.
 */
public interface IDownloadListener {
	public void onError(int errorCode);
	public void onStop();
	public void onFinish(String filePath);
	public void onPending();
	public void onRunning();
	public void onProgress(long cur,long total);
}
