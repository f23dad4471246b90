/*
 * Holds one lyric line's text with three long timing values, as public fields without accessors.
 */
package com.garvezo.openx.bean;

public class LyricObject {
	public String lrc;
	public long begintime;
	public long endtime;
	public long timeline;
}
