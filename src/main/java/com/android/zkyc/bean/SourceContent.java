package com.android.zkyc.bean;

/**
 * 漫画文件中的一页：缓存文件名（相对 FileManager.CACHEFILE）和原图宽高
 */
public class SourceContent {

	public String fileName;
	public int bwidth;
	public int bheight;

	public SourceContent(String fileName, int bwidth, int bheight) {
		this.fileName = fileName;
		this.bwidth = bwidth;
		this.bheight = bheight;
	}
}
