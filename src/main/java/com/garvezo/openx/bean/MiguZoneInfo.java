/*
 * Defines fixed constants for one entry; the icon and download URL are not compile-time constants,
 * so they are computed when the interface is first initialized.
 */
package com.garvezo.openx.bean;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.util.ResourcesUtil;

public interface MiguZoneInfo {
	public static final String miguZoneTitle = "咪咕Zone";
	public static final String miguZoneIcon = "drawable://" + ResourcesUtil.getDrawableId("search_result_failed_icon");
	public static final String miguZoneId = "miguzone";
	public static final String miguZonePageageName = "cn.migu.miguhui";
	public static final String miguZoneDownUrl = EmagApplication.mPipingPathAndroid;
	
}
