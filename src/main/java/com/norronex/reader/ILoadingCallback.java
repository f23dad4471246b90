package com.norronex.reader;

/**
 * 刷新 load - Listener
 */
public interface ILoadingCallback {
	// 全部页面加载完成回调
	public void onLoadingComplete();

	// 刷新小说章节
	public void onRefreshChapter(int freshCode);
}
