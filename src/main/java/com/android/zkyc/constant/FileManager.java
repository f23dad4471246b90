package com.android.zkyc.constant;

import android.os.Environment;

import java.io.File;

/**
 * 漫画缓存目录：每章的页面缓存在 ROOT + 漫画ID + 章节ID + "/" 下，页面文件名相对 CACHEFILE
 */
public class FileManager {

	public static final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/openx/comic/";
	public static final String CACHEFILE = ROOT;

	/** 删除目录下的全部文件和子目录（目录本身保留） */
	public static void deleteFiles(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file.getPath());
			}
			file.delete();
		}
	}
}
