/*
 * Acts as a trampoline for push notifications. It reads a "type" string and a serialized Item from
 * the launching intent's extras, wraps the Item in an Action whose type matches that string, and
 * opens the target screen. Most types open through FragmentFactory; the game type opens
 * GenericActivity directly, and the page type opens CustomUIActivity. The activity finishes itself
 * in onResume, so only the opened screen stays on the back stack.
 */
package com.garvezo.openx.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixmetia.animation.animationdetail.AnimData;
import com.garvezo.openx.bean.AnimDataInfo;
import com.garvezo.openx.eventEntity.BaiduPushEvent;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.ui.fragment.FragmentFactory;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ResourcesUtil;

import de.greenrobot.event.EventBus;

public class BaiduPushIntentActivity extends BaseActivity {

    private String TAG = "BaiduPushIntentActivity";
    /**
     * Holds the Item from the last dispatch. It is null when the extras have no "item" entry.
     */
    private DataFieldUtil.Item pushItem;

    /**
     * The target screen is opened before this activity ever resumes, so the finish() in onResume
     * cannot cut the dispatch short.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(TAG + ":onCreate");
        startBaiduPush();
    }

    /**
     * Runs the same dispatch as onCreate when an existing instance receives another launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println(TAG + ":onNewIntent");
        startBaiduPush();
    }

    /**
     * Finishes on the first resume and on every later one. The activity never shows its own UI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

    /**
     * Chooses the branch by exact, case-sensitive match on "type". Missing extras or an unmatched
     * type open nothing, and the activity still closes in onResume.
     */
    private void startBaiduPush() {
        System.out.println(TAG + ":startPushFragment");
        //推送跳转相关
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("type");
            pushItem = (DataFieldUtil.Item) extras.getSerializable("item");
            Action pushAction = new Action();
            // Book and cartoon details take an AnimDataInfo wrapper rather than the bare Item.
            // Here AnimData gets no start view, so there is no source view to animate from.
            if ("bookdetail".equals(type)) {
                pushAction.setType("read_detail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData toAnimData = new AnimData();
                animDataInfo.setAnimData(toAnimData);
                animDataInfo.setData(pushItem);
                pushAction.setData(animDataInfo);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("videodetail".equals(type)) {
                pushAction.setType("Video_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("comicdetail".equals(type)) {
                pushAction.setType("Comic_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("cartoondetail".equals(type)) {
                pushAction.setType("Cartoon_Detail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(pushItem);
                pushAction.setData(animDataInfo);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("gamedetail".equals(type)) {
                pushAction.setType("GameDetail");
                AnimDataInfo animDataInfo = new AnimDataInfo();
                AnimData animData = new AnimData();
                animDataInfo.setAnimData(animData);
                animDataInfo.setData(pushItem);
                pushAction.setData(animDataInfo);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_TITLE_NAME", "");
                intent.putExtra("EXTRA_ACTION", pushAction);
                intent.putExtra("EXTRA_ACTION_SEARCH", false);
                intent.putExtra("EXTRA_ACTION_SHARE", true);
                intent.putExtra("EXTRA_ACTION_DOWNLOAD", true);
                intent.setClass(this, GenericActivity.class);
                startActivity(intent);
                overridePendingTransition(ResourcesUtil.getAnim("fade_in_left"), ResourcesUtil.getAnim("push_right_out"));

            } else if ("musicdetail".equals(type)) {
                // Posts "closeMusic" on the default EventBus before the music detail opens, so any
                // subscriber can react first.
                EventBus.getDefault().post(new BaiduPushEvent("closeMusic"));
                pushAction.setType("Single_Music_Detail");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("webview".equals(type)) {
                pushAction.setType("custom_web_content");
                pushAction.setData(pushItem);
                FragmentFactory.startFragment(this, pushAction, "");

            } else if ("pageview".equals(type)) {
                Intent intent = new Intent(this, CustomUIActivity.class);
                extras.putSerializable(CustomUIActivity.class.getSimpleName(), pushItem);
                // Sets static header fields shared across screens. viewName and index fall back to
                // "" when absent, but viewId is stored as-is and may be null.
                ExtraHeaderInfo.sourceViewId = pushItem.getValue("viewId");
                ExtraHeaderInfo.sourceViewName = pushItem.getValue("viewName") == null ? "" : pushItem.getValue("viewName");
                ExtraHeaderInfo.sourceViewIndex = pushItem.getValue("index") == null ? "" : pushItem.getValue("index");
                intent.putExtra(CustomUIActivity.class.getSimpleName(), extras);
                startActivity(intent);
            }
        }
    }
}
