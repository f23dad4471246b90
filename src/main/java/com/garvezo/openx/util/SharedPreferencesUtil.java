/*
 * Stores a few user settings and the cached loading-screen marketing info in one preferences file
 * named by TAG. Every accessor opens that file through getSharedPreferences, which on Honeycomb
 * and later looks up the multi-process mode by reflection and then reuses it. Writes use commit,
 * so they are written synchronously before the method returns.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.emagsoftware.telephony.TelephonyMgr;
import cn.emagsoftware.util.LogManager;

import com.garvezo.openx.bean.AppConfigInfo;

import java.lang.reflect.Field;

public final class SharedPreferencesUtil {
	
	public static final String SP_KEY_VIDEO_GESTURE = 
			"VIDEO_GESTURE";
	
	public static final String SP_KEY_AUTO_PLAY = 
			"SP_KEY_AUTO_PLAY";
	
	public static final String Shared_USER_Key = 
			"Shared_USER_Key";
	
	public static final String TAG = "SharedPreferencesUtil";

	/**
	 * 0 is private mode and also marks the reflection lookup as not yet done; a failed lookup
	 * leaves it 0, so the lookup is tried again on the next call.
	 */
	private static int SP_MODE = 0;

	@SuppressWarnings("deprecation")
	private static SharedPreferences getSharedPreferences(Context context,
			String spName) {
		if (SP_MODE == 0
				&& TelephonyMgr.getSDKVersion() >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				Field field = Context.class.getDeclaredField("MODE_MULTI_PROCESS");
				field.setAccessible(true);
				// getInt(null) works here because the field is static.
				SP_MODE = field.getInt(null);
			} catch (NoSuchFieldException e) {
				LogManager.logE(SharedPreferencesUtil.class,
						"reflect MODE_MULTI_PROCESS failed.", e);
			} catch (IllegalAccessException e) {
				LogManager.logE(SharedPreferencesUtil.class,
						"reflect MODE_MULTI_PROCESS failed.", e);
			}
		}
		return context.getSharedPreferences(spName, SP_MODE);
	}
	
	
	public static void saveVideoGesture(Context context ,boolean is) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		sp.edit().putBoolean(SP_KEY_VIDEO_GESTURE, is).commit();
	}
	
	public static boolean getVideoGesture(Context context){
		SharedPreferences sp = getSharedPreferences(context, TAG);
		 return sp.getBoolean(SP_KEY_VIDEO_GESTURE, false);
	}
	
	
	public static void saveAutoPlay(Context context,boolean flat) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		sp.edit().putBoolean(SP_KEY_AUTO_PLAY, flat).commit();
	}

	public static boolean getAutoPlay(Context context) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		return sp.getBoolean(SP_KEY_AUTO_PLAY, false);
	}
	
	public static void saveAutoLogin(Context context,boolean flat) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		sp.edit().putBoolean("anto_login", flat).commit();
	}

	public static boolean getAutoLogin(Context context) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		// Auto login defaults to true when never saved, unlike the other flags, which default to
		// false.
		return sp.getBoolean("anto_login", true);
	}
	
	
	/**
	 * 
	 * 保存loading节目详情
	 */
	public static void updateLoadingInfo(Context context,AppConfigInfo.MarketingInfo marketingInfo) {
		SharedPreferences sp = getSharedPreferences(context, TAG);
		SharedPreferences.Editor editor = sp.edit();
		// Empty URL and click values are stored as empty strings, so a previously saved value is
		// always replaced.
		if (!TextUtils.isEmpty(marketingInfo.mMarketingImageUrl)) {
			editor.putString("marketImgUrl", marketingInfo.mMarketingImageUrl);
		}else{
			editor.putString("marketImgUrl", "");
		}

		if (!TextUtils.isEmpty(marketingInfo.mMarketingOnClick)) {
			editor.putString("marketOnClick", marketingInfo.mMarketingOnClick);
		}else{
			editor.putString("marketOnClick", "");
		}
		
		// A non-positive stay time is stored as 5, so a saved record never holds 0; getLoadingInfo
		// returns 0 only when nothing was ever saved.
		if(marketingInfo.mMarketingStaySecond > 0){
			editor.putInt("marketStaySecond", marketingInfo.mMarketingStaySecond);
		}else{
			editor.putInt("marketStaySecond", 5);
		}
		
		// Unlike the other fields, an empty side leaves any earlier stored side in place.
		if(!TextUtils.isEmpty(marketingInfo.mSide)){
			editor.putString("marketSide", marketingInfo.mSide);
		}
		
		editor.commit();

	}

	/**
	 * Never returns null; fields missing from the file come back as empty strings or 0.
	 */
	public static AppConfigInfo.MarketingInfo getLoadingInfo(Context context) {
		AppConfigInfo.MarketingInfo marketingInfo = new AppConfigInfo.MarketingInfo();
		SharedPreferences sp = getSharedPreferences(context, TAG);
		marketingInfo.mMarketingImageUrl = sp.getString("marketImgUrl", "");
		marketingInfo.mMarketingOnClick = sp.getString("marketOnClick", "");
		marketingInfo.mMarketingStaySecond = sp.getInt("marketStaySecond", 0);
		marketingInfo.mSide = sp.getString("marketSide", "");
		return marketingInfo;
	}

}
