/*
 * Runs a splash screen with a countdown, then hands off to the next activity. setView reads stored
 * marketing info and tells the view what to show, and initialize starts a one-second tick loop on
 * a Handler plus a background config fetch. When the count runs out, or the user skips or taps the
 * image, pending messages are cleared and the splash is replaced by MainActivity, or by the MiGu
 * activity when its app id and key are set. The fetch writes static settings and stores new
 * marketing info and requests its image into the cache. setView must come before initialize,
 * because both use the view and activity it stores, and destroy clears them.
 */
package com.garvezo.openx.presenter.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garvezo.openx.application.EmagApplication;
import com.garvezo.openx.bean.AppConfigInfo;
import com.garvezo.openx.bean.SplashActionInfo;
import com.garvezo.openx.loader.AppConfigLoader;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.presenter.Presenter;
import com.garvezo.openx.presenter.view.SplashLoadingView;
import com.garvezo.openx.ui.activity.BaseActivity;
import com.garvezo.openx.ui.activity.MainActivity;
import com.garvezo.openx.ui.activity.MiGuQinGongActivity;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ShareUtil;
import com.garvezo.openx.util.SharedPreferencesUtil;
import com.melnevo.miguqingongsdk.sdk.SettingDP;

import java.io.IOException;
import java.util.Iterator;

public class SplashLoadingPresenter implements Presenter {

    /**
     * Handler message codes, which must differ so each kind can be removed on its own.
     */
    private static final int MSG_SPLASH_COUNT = 1;
    private static final int MSG_SPLASH_OVER = MSG_SPLASH_COUNT + 1;

    SplashLoadingView mSplashLoadingView;
    BaseActivity      mActivity;

    /**
     * Built without a Looper, so it binds to the thread that constructs the presenter, and every
     * tick runs there; that thread must have a Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SPLASH_COUNT:
                    mSplashLoadingView.updateCountText();

                    // The text is updated before the decrement. Example: starting at 3, the ticks
                    // leave 2, 1 and 0 and reschedule each time, and the fourth tick drops the
                    // count to -1 and falls through, about three seconds after the first tick.
                    mTimeCount--;
                    if (mTimeCount >= 0) {
                        sendEmptyMessageDelayed(MSG_SPLASH_COUNT, 1000);
                        break;
                    }
                    // countdown finished: fall through and leave the splash
                case MSG_SPLASH_OVER:
                    // Clears any tick still queued when the over message arrives directly.
                    removeMessages(MSG_SPLASH_COUNT);
                    hideSplashLoading();
                    break;
            }

        }
    };

    /**
     * Default count, replaced by the stored stay seconds in setView.
     */
    private int mTimeCount = 5;

    public void setView(BaseActivity activity, SplashLoadingView view) {
        mSplashLoadingView = view;
        mActivity = activity;

        // Both fields are assigned before this call because updateLoadingContent uses the view
        // and, in the no-URL branch, the activity.
        AppConfigInfo.MarketingInfo info = SharedPreferencesUtil.getLoadingInfo(activity);
        updateLoadingContent(info);
    }

    private void updateLoadingContent(AppConfigInfo.MarketingInfo info) {
        // Only the no-URL branch and the cached-image branches keep this value; an image that is
        // not yet cached resets it to 0.
        mTimeCount = info.mMarketingStaySecond;

        String url = info.mMarketingImageUrl;
        if (!TextUtils.isEmpty(url)) {
            String actionStr = info.mMarketingOnClick;

            SplashActionInfo actionInfo = null;
            if (!TextUtils.isEmpty(actionStr)) {
                actionInfo = parseJumpAction(actionStr);
            }

            // For a cached image, the fetch flag is false and the second flag is true only for a
            // .gif URL, so a cached "x.gif" gives (false, true).
            if (url.endsWith(".gif")) {
                boolean ret = ImageLoaderUtil.getInstance().checkImageExist(url);
                if (ret) {
                    mSplashLoadingView.updateLoadingContent(false, true, url, actionInfo);
                } else {
                    mSplashLoadingView.updateLoadingContent(true, false, url, actionInfo);
                    // With the count at 0, the first tick takes it to -1 and the splash ends at
                    // once, while cacheNetImage requests the image for the cache.
                    mTimeCount = 0;
                    ImageLoaderUtil.getInstance().cacheNetImage(url);
                }
            } else {
                boolean ret = ImageLoaderUtil.getInstance().checkImageExist(url);
                if (ret) {
                    mSplashLoadingView.updateLoadingContent(false, false, url, actionInfo);
                } else {
                    mSplashLoadingView.updateLoadingContent(true, false, url, actionInfo);
                    mTimeCount = 0;
                    ImageLoaderUtil.getInstance().cacheNetImage(url);
                }
            }

        } else {
            // With no URL, the root asset list is scanned for the bundled gif; ok stays false if
            // the listing throws or the file is absent.
            AssetManager assetManager = mActivity.getAssets();
            boolean ok = false;
            try {
                String[] fileNames = assetManager.list("");
                if (fileNames != null && fileNames.length > 0) {
                    for (String file : fileNames) {
                        if ("loading_gif_49_03.gif".equals(file)) {
                            ok = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSplashLoadingView.updateLoadingContent(true, ok, null, null);
        }
    }

    @Override
    public void resume() {

    }

    /**
     * Empty, so the countdown keeps ticking while the screen is paused.
     */
    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // Both codes are removed so that no queued tick reaches the view or activity after they
        // are nulled.
        mHandler.removeMessages(MSG_SPLASH_COUNT);
        mHandler.removeMessages(MSG_SPLASH_OVER);
        mSplashLoadingView = null;
        mActivity = null;
    }

    /**
     * Shows the starting count before the first tick, which is sent with no delay; the config
     * thread gets the activity as its Context.
     */
    public void initialize() {
        mSplashLoadingView.updateCountText();
        mSplashLoadingView.showTimeCount();
        mHandler.sendEmptyMessage(MSG_SPLASH_COUNT);
        new Thread(new ConfigRunnable(mActivity)).start();
    }

    /**
     * The remaining count, lowered once per tick right after the view's updateCountText call.
     */
    public int getTimeCount() {
        return mTimeCount;
    }

    public void hideSplashLoading() {
        // MainActivity is used if either MiGu credential is empty; otherwise the SDK is
        // initialised before its activity starts, and in both cases the splash finishes.
        if (TextUtils.isEmpty(ShareUtil.MIGU_QINGONG_APPID)
                || TextUtils.isEmpty(ShareUtil.MIGU_QINGONG_APPKEY)) {
            Intent intent = new Intent();
            intent.setClass(mActivity, MainActivity.class);
            mActivity.startActivity(intent);
        } else {
            initMiguQingGong(ShareUtil.MIGU_QINGONG_APPID, ShareUtil.MIGU_QINGONG_APPKEY, ShareUtil.MIGU_QINGONG_CHANNERID);
            MiGuQinGongActivity.startMiGuQinGongActivity(mActivity);
        }


        mActivity.finish();
    }

    public void performQuickEnter() {
        // Removing pending messages first keeps a later tick from starting a second navigation.
        mHandler.removeMessages(MSG_SPLASH_OVER);
        mHandler.removeMessages(MSG_SPLASH_COUNT);
        hideSplashLoading();
    }

    /**
     * Static, so it can be called without a presenter instance.
     */
    public static void initMiguQingGong(String merCode, String merPassworld, String channelCode) {
        SettingDP.init(merCode, merPassworld, channelCode, "");
    }

    public void performSplashClick(SplashActionInfo actionInfo) {
        mHandler.removeMessages(MSG_SPLASH_OVER);
        mHandler.removeMessages(MSG_SPLASH_COUNT);

        // Parsed actions with no "?" query have null params, so an empty Item is created so that
        // "action" can be added.
        if (actionInfo.mParams == null) {
            actionInfo.mParams = new DataFieldUtil.Item();
        }
        DataFieldUtil.Item item = actionInfo.mParams;
        item.put("action", actionInfo.mActionStr);

        String type = null;
        String actionStr = actionInfo.mActionStr;

        // Example: "page:detail" with params id=5 gives page "detail" and pageParams of
        // "key=value" pairs joined by "#", which include the action entry just put.
        if (actionInfo.mActionStr.startsWith("page:")) {
            StringBuffer paramsBuffer = new StringBuffer();
            Iterator<DataFieldUtil.KeyPair> iterator = item.Iterator();
            while (iterator.hasNext()) {
                if (paramsBuffer.length() > 0) {
                    paramsBuffer.append("#");
                }

                DataFieldUtil.KeyPair keyPair = iterator.next();
                paramsBuffer.append(keyPair.getKey());
                paramsBuffer.append("=");
                paramsBuffer.append(keyPair.getValue());
            }
            item.put("page", actionStr.substring(5));
            item.put("pageParams", paramsBuffer.toString());
            type = "pageview";
        } else if (actionStr.startsWith("wapurl:")) {
            // replace removes every occurrence of the prefix, not only the leading one, and the
            // same holds for the branches below.
            String url = actionStr.replace("wapurl:", "");
            item.put("url", url);
            type = "webview";
        } else if (actionStr.startsWith("wapsso:")) {
            String url = actionStr.replace("wapsso:", "");
            item.put("url", url);
            type = "wapsso";
        } else if (actionStr.startsWith("ssozwh5:")) {
            String url = actionStr.replace("ssozwh5:", "");
            item.put("url", url);
            item.put("zwh", "zwh");
            type = "ssozwh5";
        } else if (actionStr.startsWith("wapssonologin:")) {
            String url = actionStr.replace("wapssonologin:", "");
            item.put("url", url);
            type = "wapssonologin";
            item.put("sso_no_login", "true");
        } else if (actionStr.startsWith("local:")) {
            // A local target is lowercased and stored both as the type extra and in the item;
            // unmatched prefixes leave type null, so only the item is sent.
            type = actionStr.replace("local:", "").toLowerCase();
            item.put("type", type);
        }
        Intent intent = new Intent(mActivity, MainActivity.class);

        intent.putExtra("item", item);

        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type);
        }

        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Splits at the first "?". A "?" at index 0 keeps the whole string as the action, and a
     * trailing "?" is stripped but leaves params null. Example: "local:Home?tab=2" gives action
     * "local:Home" with tab=2.
     */
    private SplashActionInfo parseJumpAction(String actionStr) {
        SplashActionInfo splashActionInfo = new SplashActionInfo();

        int index = actionStr.indexOf("?");
        if (index > 0) {
            if (index < actionStr.length() - 1) {
                splashActionInfo.mParams = parseDataList(actionStr.substring(index + 1));
            }

            splashActionInfo.mActionStr = actionStr.substring(0, index);
        } else {
            splashActionInfo.mActionStr = actionStr;
        }
        return splashActionInfo;
    }

    /**
     * Splits pairs on "#" and each pair on its first "=", so "a=1#b#c=x=y" yields a=1 and c=x=y,
     * and "b" is dropped for having no "=".
     */
    private DataFieldUtil.Item parseDataList(String tmpStr) {
        DataFieldUtil.Item item = new DataFieldUtil.Item();
        String[] tmpArray = tmpStr.split("#");
        for (int i = 0; i < tmpArray.length; i++) {
            String[] keyValue = tmpArray[i].split("=", 2);
            if (keyValue != null && keyValue.length == 2) {
                item.put(keyValue[0], keyValue[1]);
            }
        }

        return item;
    }

    /**
     * Runs on a plain worker thread and writes static fields read elsewhere. Help, piping, product
     * and version URLs change only when non-empty, but the user list, version info and header
     * fields are assigned even when null.
     */
    private class ConfigRunnable implements Runnable {

        private Context mContext;

        ConfigRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            AppConfigInfo config = null;
            try {
                config = AppConfigLoader.getFetchConfig(mContext);
                if (config != null) {
                    if (!TextUtils.isEmpty(config.mHelpUrl)) {
                        EmagApplication.mHelpUrl = config.mHelpUrl;
                    }

                    if (!TextUtils.isEmpty(config.mPipingPathAndroid)) {
                        EmagApplication.mPipingPathAndroid = config.mPipingPathAndroid;
                    }

                    LoginRegisterUtil.UserDefaultList = config.mUserDefaultList;

                    EmagApplication.versionInfo = config.mVersionInfo;

                    if (!TextUtils.isEmpty(config.mProductUrl)) {
                        EmagApplication.productUrl = config.mProductUrl;
                    }

                    if (!TextUtils.isEmpty(config.mVersionUrl)) {
                        EmagApplication.versionUrl = config.mVersionUrl;
                    }

                    ExtraHeaderInfo.channelLevel = config.mChannelLevel;
                    ExtraHeaderInfo.attach = config.mAttach;
                    ExtraHeaderInfo.origin = config.mOrigin;

                    // If mMarketInfo is null, the NullPointerException is caught here after the
                    // earlier fields have already been applied.
                    SharedPreferencesUtil.updateLoadingInfo(mContext, config.mMarketInfo);
                    String url = config.mMarketInfo.mMarketingImageUrl;
                    ImageLoaderUtil.getInstance().cacheNetImage(url);
                }
            } catch (DataloaderException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
