/*
 * Holds the window coordinates and pixel sizes of a start view and an end view, plus an image URL,
 * for a transition between them. setStartInfo and setEndInfo read location and size from an
 * already laid-out view into fixed two-element arrays, with index 0 for x or width and index 1 for
 * y or height. The getters return those arrays themselves, so callers see later updates.
 */
package com.ixmetia.animation.animationdetail;

import android.util.Log;
import android.view.View;

import java.io.Serializable;

public class AnimData implements Serializable {

	private static final long serialVersionUID = 1110101L;
	private int[] start_location = new int[2];// 起始View在窗口中的坐标
	private int[] end_location = new int[2];// 结束View在窗口中的坐标
	private int[] srcSize = new int[2];
	private int[] desSize = new int[2];
	private String ImageUrl = "";

	/**
	 * Java serialization skips transient fields, so a deserialized copy has a null endView and
	 * only keeps the numbers and the URL.
	 */
	private transient View endView;

	public int[] getStart_location() {
		return start_location;
	}

	public void setStart_location(View sView) {
		sView.getLocationInWindow(start_location);
	}

	public int[] getEnd_location() {
		return end_location;
	}

	public void setEnd_location(View eView) {
		eView.getLocationInWindow(end_location);
	}

	public int[] getSrcSize() {
		return srcSize;
	}

	public void setSrcSize(View v) {
		srcSize[0] = v.getWidth();
		srcSize[1] = v.getHeight();
	}

	public void setDesSize(View v) {
		desSize[0] = v.getWidth();
		desSize[1] = v.getHeight();
		Log.d("", "--------->setDesSize" + v.getWidth() + ":" + v.getHeight());
	}

	public int[] getDesSize() {
		return desSize;
	}

	public void setStartInfo(View start) {
		setStart_location(start);
		setSrcSize(start);
	}

	public void setEndInfo(View end) {
		setEnd_location(end);
		setDesSize(end);
		this.endView = end;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public View getEndView() {
		return endView;
	}

	public void setEndView(View endView) {
		this.endView = endView;
	}

}
