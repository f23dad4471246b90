package com.android.zkyc.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 卷轴模式中的一页：在卷轴中的位置和大小、已解码的位图、加载中占位图和缓存文件名
 */
public class ImgInfo {

	public int x;
	public int y;
	public int mapH;
	public int width;
	public Bitmap srcMap;
	public Bitmap loadingImage;
	public int index;
	public String imgName;
	public RectF mRect = new RectF();

	public ImgInfo(int x, int y, int mapH, int width, Bitmap srcMap,
			Bitmap loadingImage, int index, String imgName) {
		this.x = x;
		this.y = y;
		this.mapH = mapH;
		this.width = width;
		this.srcMap = srcMap;
		this.loadingImage = loadingImage;
		this.index = index;
		this.imgName = imgName;
	}
}
