/*
 * Keeps the download folder in a private preferences file and keeps DownloadManager's storage path
 * in step with it, and holds an in-memory traffic-warning flag. init registers with EventBus and
 * hands the stored path to DownloadManager. destroy unregisters and drops the context, after which
 * the preference methods cannot be used.
 */
package com.garvezo.openx.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garvezo.openx.eventEntity.DownloadPathEvent;
import com.plugin.dmr.DownloadManager;

import de.greenrobot.event.EventBus;

public class OpenSetting {

    private static final String DOWNLOAD_PATH = "setting_downloadpath";

    private static final String OPEN_SETTING = "opensettings";

    Context mContext;
    /**
     * Starts true and is never saved, so it resets with each new instance.
     */
    private boolean mNeedWarningForTraffic = true;

    public OpenSetting(Context context) {
        mContext = context;

    }

    public void init() {
        EventBus.getDefault().register(this);
        SharedPreferences settings = mContext.getSharedPreferences(
                OPEN_SETTING, Context.MODE_PRIVATE);
        // When nothing is stored, DownloadManager gets an empty string here, while getDownloadDir
        // reports a folder under external storage instead.
        String downloadpath = settings.getString(DOWNLOAD_PATH, "");

        DownloadManager.Default(mContext).setStoragePath(downloadpath);
    }

    public void setDownloadDir(String dir) {
        SharedPreferences settings = mContext.getSharedPreferences(
                OPEN_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(DOWNLOAD_PATH, dir);
        // commit writes synchronously, so the new path is stored before the event below reaches
        // onEvent, which then sees equal paths and stops.
        editor.commit();

        DownloadManager.Default(mContext).setStoragePath(dir);

        EventBus.getDefault().post(new DownloadPathEvent(dir));
    }

    public String getDownloadDir() {
        SharedPreferences settings = mContext.getSharedPreferences(
                OPEN_SETTING, Context.MODE_PRIVATE);
        return settings.getString(DOWNLOAD_PATH, Environment
                .getExternalStorageDirectory() + "/migu/");
    }

    public void clearDownloadDir() {

    }

    /**
     * Keeps a folder chosen elsewhere. setDownloadDir posts the event again, which then finds the
     * folder already stored and stops.
     */
    public void onEvent(DownloadPathEvent evt) {
        if (!evt.getDownloadPath().equals(getDownloadDir())) {
            setDownloadDir(evt.getDownloadPath());
        }
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        mContext = null;
    }

    public void setWarningTraffic(boolean needWarning) {
        mNeedWarningForTraffic = needWarning;
    }

    public boolean needWarningForTraffic() {
        return this.mNeedWarningForTraffic;
    }
}
