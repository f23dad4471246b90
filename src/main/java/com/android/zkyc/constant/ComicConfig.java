package com.android.zkyc.constant;

/**
 * 漫画阅读的全局状态和设置
 */
public class ComicConfig {

	/** 双击放大的倍数 */
	public static float ZOOM = 2;
	/** 竖屏翻页所需的滑动距离（按 720 宽的屏幕计） */
	public static int SCrollValue = 100;

	/** 当前漫画和章节，缓存目录由它们组成 */
	public static String ContentID = "";
	public static String ChapterID = "";

	/** 没有正在进行的读取队列 */
	public static volatile boolean isEmptyTask = true;
	/** 受限阅读（只能看部分页） */
	public static boolean isLimit = false;
	/** 当前文件是 cmepub 漫画文件（可缩放） */
	public static boolean isEpub = false;
	public static boolean isMixedMode = false;
	public static boolean isFrameMode = false;
	/** 从右向左翻页 */
	public static boolean isLeftMode = false;
	/** 滑动翻页 */
	public static boolean isSilde = true;
	/** 音量键翻页 */
	public static boolean isVolume = true;
}
