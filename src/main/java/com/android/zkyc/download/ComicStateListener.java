package com.android.zkyc.download;

/**
 * 漫画播放状态回调
 */
public interface ComicStateListener {

	/** 漫画文件解析完成，pageCount 为总页数 */
	public void onAnalySuccess(int pageCount);

	/** 已在第一页仍向前翻：请求上一章 */
	public void onUpChapter();

	/** 已在最后一页仍向后翻：请求下一章 */
	public void onDownChapter();

	/** 点击屏幕中央：显示或隐藏功能栏 */
	public void onTouchCenter();

	/** ID 1101：当前页变为 data；ID 1102：没有网络且图片加载不出来 */
	public void queryData(int ID, int data);
}
