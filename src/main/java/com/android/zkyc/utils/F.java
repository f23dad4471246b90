package com.android.zkyc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.zkyc.bean.SourceContent;
import com.android.zkyc.download.ReadFileData;

/**
 * 漫画阅读的日志、任务状态和小工具
 */
public class F {

	/** 上一个读取任务已结束 */
	public static volatile boolean isOverTask = true;
	/** 1：翻到了上一章；2：翻到了下一章 */
	public static int isUpchapter = 0;
	/** 当前漫画来自本地文件（不是网络地址） */
	public static boolean isLocadFile = false;

	public static void out(String msg) {
		Log.d("zkyc", msg);
	}

	/** 第 pageNum 页的缓存文件名（相对 FileManager.CACHEFILE），没有这一页时为 null */
	public static String findImgName(int pageNum) {
		ReadFileData data = ComicUtil.getInstance().mRunData;
		if (data == null || pageNum < 0 || pageNum >= data.sourceArray.length) {
			return null;
		}
		SourceContent content = data.sourceArray[pageNum];
		return content == null ? null : content.fileName;
	}

	public static boolean getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
