package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendarel.uem.collect.AppListCollector;
import com.zendarel.uem.model.AppEntry;
import com.zendarel.uem.model.KeyValueRecord;
import com.zendarel.uem.storage.EventStore;
import com.zendarel.uem.util.Logger;
import com.zendarel.uem.util.PreferenceStore;

import java.util.List;

/**
 * Records package install, uninstall and update broadcasts as KeyValueRecord events. Each record
 * holds the package name as key, the label as value, the version as type, an action code as time
 * ("0" install, "1" uninstall, "2" update) and the current millis as extra.
 */
public class AppReceiver extends BroadcastReceiver {
    private static final String logTag = AppReceiver.class.getSimpleName();
    private String actionType = "";
    private PackageManager packageManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        packageManager = context.getPackageManager();
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // install;
                actionType = "0";
                KeyValueRecord kvRecord = new KeyValueRecord();
                String strPackName = "";
                String name = "";
                String versionName = "";
                try {
                	// get pack name;
                    strPackName = intent.getDataString().substring(8);
                    kvRecord.setKey(strPackName);
                    // get application name;
                    name = getAppLabel(strPackName);
                    kvRecord.setValue(name);
                    // getPackageInfo throws NameNotFoundException for an unknown package; the
                    // catch below then records an empty version.
                    if (packageManager == null || packageManager.getPackageInfo(strPackName, 0).versionName == null) {
                        versionName = "";
                    } else {
                        // The version name and code are joined with no separator, so "1.2.3" with
                        // code 45 becomes "1.2.345".
                        versionName =
                                packageManager.getPackageInfo(strPackName, 0).versionName
                                + packageManager.getPackageInfo(strPackName, 0).versionCode;
                    }
                    kvRecord.setType(versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = "";
                    kvRecord.setType(versionName);
                }
                kvRecord.setTime(actionType);
                kvRecord.setExtra(String.valueOf(System.currentTimeMillis()));
                Logger.log(logTag, "installInfo：" + kvRecord.toString());
                // Reporting also re-saves the installed-app list, which later lets an uninstall
                // find this package.
                reportAppInfo(context, kvRecord);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // uninstall
                actionType = "1";
                String strPackName = "";
                KeyValueRecord kvRecord = null;
                // get pack name;
                strPackName = intent.getDataString().substring(8);
                new AppListCollector();
                // get list
                PreferenceStore.init(context);
                String appListJson = PreferenceStore.getAppListJson();
                List<AppEntry> appList = AppListCollector.fromJson(appListJson);
                int size = appList.size();
                for (int i = 0; i < size; i++) {
                    if (strPackName != null
                            && strPackName.equalsIgnoreCase(appList.get(i).getPackageName())) {
                        kvRecord = new KeyValueRecord();
                        kvRecord.setKey(strPackName);
                        kvRecord.setValue(appList.get(i).getEncodedAppName());
                        kvRecord.setType(appList.get(i).getVersion());
                        kvRecord.setTime(actionType);
                        kvRecord.setExtra(String.valueOf(System.currentTimeMillis()));
                        break;
                    }
                }
                // A package missing from the saved list is not reported at all.
                if (kvRecord != null) {
                    Logger.log(logTag, "UninstallInfo ：" + kvRecord.toString());
                    reportAppInfo(context, kvRecord);
                } else {
                    return;
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // update
                actionType = "2";
                KeyValueRecord kvRecord = new KeyValueRecord();
                String strPackName = "";
                String name = "";
                String versionName = "";
                try {
                    // get pack name;
                    strPackName = intent.getDataString().substring(8);
                    kvRecord.setKey(strPackName);
                    // get application name;
                    name = getAppLabel(strPackName);
                    kvRecord.setValue(name);
                    if (packageManager == null || packageManager.getPackageInfo(strPackName, 0).versionName == null) {
                        versionName = "";
                    } else {
                        versionName =
                                packageManager.getPackageInfo(strPackName, 0).versionName
                                + packageManager.getPackageInfo(strPackName, 0).versionCode;
                    }
                    kvRecord.setType(versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = "";
                    kvRecord.setType(versionName);
                }
                kvRecord.setTime(actionType);
                kvRecord.setExtra(String.valueOf(System.currentTimeMillis()));
                Logger.log(logTag, "updateInfo：" + kvRecord.toString());
                // Any exception from reporting an update is swallowed so the receiver returns
                // normally.
                try {
                    reportAppInfo(context, kvRecord);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Saves the current installed-app list before storing the event. An uninstall therefore looks
     * up the list from before its own removal, which this call then replaces.
     */
    private static void reportAppInfo(Context context, KeyValueRecord kvRecord) {
        PreferenceStore.init(context);
        AppListCollector appListCollector = new AppListCollector();
        String appListJson = AppListCollector.toJson(appListCollector.listInstalledApps(context));
        PreferenceStore.saveAppListJson(appListJson);
        EventStore.getInstance(context).save(kvRecord);
    }

    /**
     * get application name;
     */
    private String getAppLabel(String strPackName) {
        // Stays empty when packageManager is null or the lookup throws for any reason.
        String appLabel = "";
        try {
            if (packageManager != null)
                appLabel += packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(strPackName,
                                PackageManager.GET_META_DATA));
        } catch (Exception e) {
        }
        return appLabel;
    }
}
