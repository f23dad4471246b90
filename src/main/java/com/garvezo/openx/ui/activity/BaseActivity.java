/*
 * Serves as the common base activity. It tracks every live instance in a static list, paints the
 * status bar, and shows the floating music window on resume. It closes that window and its dialog
 * only when every tracked activity has stopped. It also resets the resource configuration to
 * defaults on each getResources call.
 */
package com.garvezo.openx.ui.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import android.util.Log;
import com.garvezo.openx.manager.MusicWindowManager;
import com.garvezo.openx.ui.view.MusicWindowDialog;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Static registry of created, not yet destroyed activities. onCreate adds to it and onDestroy
     * removes from it, and onStop scans it.
     */
    public static List<BaseActivity> activityList = new ArrayList<BaseActivity>();
    /**
     * True between onStop and the next onResume. onStop reads this flag on every instance.
     */
    public boolean mIsStop = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getResources();
        // Runs before super.onCreate. The colour comes through the overridden getResources, so it
        // is read under the default configuration.
        Utils.setStatusBarBackground(this,getResources().getColor(ResourcesUtil.getColor("generic_state_bar_bg")));
        super.onCreate(savedInstanceState);
        activityList.add(this);
        Log.i("baseactivity", "onCreate");
    }

    public void onDestroy(){
        super.onDestroy();
        activityList.remove(this);
        Log.i("baseactivity", "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsStop = false;
        Log.i("baseactivity", "onResume");
        MusicWindowManager.showWindowManager();
    }


    @Override
    public void onStop() {
        super.onStop();
        mIsStop = true;
        Log.i("baseactivity", "onStop");
        boolean isNeedCloseWindowMander = true;
        // Any single instance that has not stopped keeps the music window open. For example, if A
        // is stopped and B is resumed, nothing closes.
        for (BaseActivity activity : activityList) {
            if (!activity.mIsStop) {
                isNeedCloseWindowMander = false;
            }
        }
        if (isNeedCloseWindowMander) {
            MusicWindowManager.closeWindowManager();
            MusicWindowDialog.closeDialog();
        }
    }
    /**
     * Replaces the configuration with Configuration defaults on every call. Per-device settings
     * such as font scale are therefore not applied to the returned Resources.
     */
    @Override
    public Resources getResources() {
        Resources mResources = super.getResources();
        Configuration conf= new Configuration();
        conf.setToDefaults();
        mResources.updateConfiguration(conf, mResources.getDisplayMetrics());
        return mResources;
    }
}
