/*
 * Static holder for app settings and timing. init stores the app identifiers and the start time,
 * and the page methods record an activity's class name with the time it was entered or left. All
 * times are milliseconds from System.currentTimeMillis. Every getter returns null or 0 until its
 * setter has run.
 */
package com.melnevo.miguqingongsdk.sdk;

import android.app.Activity;

/**
 * 数据提前存放容器
 */
public class SettingDP {
	private static String appId;
	private static String appKey;
	private static String channelId;
	private static String version;
	// 程序启动时间
	private static long appStartTime;
	// 进入当前实例时间
	private static long homePageStartTime;
	// 退出当前实例时间
	private static long pageExitTime;
	// 当前实例的名称 XXXActivity
	private static String pageExitActivity;
	// 启动时间实例的名称
	private static String pageStartActivity;

	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static long getAppStartTime() {
		return appStartTime;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static long getHomePageStartTime() {
		return homePageStartTime;
	}

	public static long getPageExitTime() {
		return pageExitTime;
	}

	public static String getVersion() {
		return version;
	}

	public static void init(String appId, String appKey, String channelId,
			String version) {
		SettingDP.appId = appId;
		SettingDP.appKey = appKey;
		SettingDP.channelId = channelId;
		SettingDP.version = version;
		SettingDP.appStartTime = System.currentTimeMillis();
	}

	/**
	 * Throws on a null activity. Each call overwrites the previous exit record, so only the latest
	 * page is kept.
	 */
	public static void pageExitTime(Activity pageExit) {
		SettingDP.pageExitActivity = pageExit.getComponentName().getClassName();
		SettingDP.pageExitTime = System.currentTimeMillis();
	}

	public static void pageStartTime(Activity pageStart) {
		SettingDP.pageStartActivity = pageStart.getComponentName().getClassName();
		SettingDP.homePageStartTime = System.currentTimeMillis();
	}

}
