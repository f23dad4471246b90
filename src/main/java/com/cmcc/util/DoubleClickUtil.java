/*
 * Holds two static checks: a one-second guard against repeated clicks and a test for whether a
 * hard-coded package is installed.
 */
package com.cmcc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class DoubleClickUtil {
	private static long lastClickTime; 
	 //防止双击
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        // Only accepted clicks update lastClickTime, so taps under 1000 ms apart keep failing
        // against the last accepted one; a zero or negative gap counts as not fast.
        if ( 0 < timeD && timeD < 1000) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
    
    //是否安装了微信
    public static boolean isWeChatInstalled(Context context){
        PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm",0);

		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError(e.getLocalizedMessage(), e);
		}
		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}

}
