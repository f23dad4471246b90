/*
 * Reads the auto-update download flag and path from the SPManager_BG preferences file, opened in
 * multi-process mode where that mode exists. The mode is found once by reflection and cached in
 * SP_MODE.
 */
package com.garvezo.openx.manager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.emagsoftware.telephony.TelephonyMgr;
import cn.emagsoftware.util.LogManager;

import java.lang.reflect.Field;

public final class SPManager {

    /**
     * BG-SharedPreferences name
     */
    public static final String SP_NAME_BG = "SPManager_BG";
    /**
     * 版本更新自动下载
     */
    public static final String SP_KEY_VERSION_AUTO_DOWNLOAD = "VERSION_AUTO_DOWNLOAD";
    /**
     * 版本更新自动下载路径
     */
    public static final String SP_KEY_VERSION_AUTO_UPDATE_PATH = "VERSION_AUTO_UPDATE_PATH";

    // Context.MODE_MULTI_PROCESS
    private static int SP_MODE = 0;

    public static String getVersionAutoUpdatePath(Context context) {
        SharedPreferences sp = getSharedPreferences(
                context,
                SP_NAME_BG
        );
        // Null when no path has been stored.
        return sp.getString(SP_KEY_VERSION_AUTO_UPDATE_PATH, null);
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getSharedPreferences(Context context, String spName) {
        // Zero means not yet resolved. Before SDK 11, or when reflection fails, it stays zero, so
        // the file opens in private mode and the lookup repeats on every call.
        if (SP_MODE == 0) {
            if (TelephonyMgr.getSDKVersion() >= 11) {
                try {
                    // The constant is read by name at run time instead of being compiled in.
                    Field field = Context.class.getDeclaredField("MODE_MULTI_PROCESS");
                    field.setAccessible(true);
                    SP_MODE = field.getInt(null);
                } catch (NoSuchFieldException e) {
                    LogManager.logE(
                            SPManager.class,
                            "reflect MODE_MULTI_PROCESS failed.",
                            e
                    );
                } catch (IllegalAccessException e) {
                    LogManager.logE(
                            SPManager.class,
                            "reflect MODE_MULTI_PROCESS failed.",
                            e
                    );
                }
            }
        }
        return context.getSharedPreferences(spName, SP_MODE);
    }

    public static String getVersionAutoDownload(Context context) {
        SharedPreferences sp = getSharedPreferences(
                context,
                SP_NAME_BG
        );
        // Unlike the path getter, a missing value gives an empty string.
        return sp.getString(
                SP_KEY_VERSION_AUTO_DOWNLOAD,
                ""
        );
    }
}
