package com.garvezo.openx.ui.entity;

import com.garvezo.openx.util.CatchData;

/**
 * Process-wide static values. A change made anywhere is seen by every reader.
 */
public class ExtraHeaderInfo {

	public static String sourcePageId = "";				// String	来源pageId
	public static String sourcePageName = "";			// String	来源pageName
	public static String sourcePageVersion = "";		// String	来源pageVersion
	public static String sourceViewId = "";				// String	来源viewId
	public static String sourceViewName = "";			// String	来源viewName
	public static String sourceViewIndex = "";			// String	来源viewIndex	view的index
	/**
	 * The phone values are read from CatchData once, when this class is first loaded. Later
	 * changes in CatchData are not picked up.
	 */
	public static String phoneBrand = CatchData.getInstance().getmPhoneBrand();			// String	手机品牌
	public static String phoneModel = CatchData.getInstance().getmPhoneModel();			// String	手机型号	
	public static String phoneScreen = CatchData.getInstance().getmPhoneScreen();	    // String	手机分辨率
	public static String phoneOS = "Android";													// String	手机操作系统	
	/**
	 * ISRELEASE is a fixed text, separate from the changeable isRelease value below.
	 */
	public static final String ISRELEASE = "isRelease";
	public static String sessionId = "";				//	String	会话ID
	/**
	 * Flags documented as Number are held as the strings "0" or "1", so compare them as text.
	 */
	public static String isNeedSidebar = "0";			//	Number	是否需要侧边栏	0:不需要，1:需要
	public static String isRelease = "0";
	public static String channelLevel = "B";			//	String	渠道等级
	public static String attach = "0";					//	Number	是否侧载	0:不是，1：是
	public static String origin = "0";					//	Number	是否渠道包  0:主包，1:渠道包
	
}
