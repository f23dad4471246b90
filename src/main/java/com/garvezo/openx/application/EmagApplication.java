/*
 * Sets up process-wide services when the application starts and releases them on termination.
 * onCreate starts a background read of a debug flag, applies a VM policy, loads a native library
 * and runs a series of utility init calls. It then builds the setting, order, download and
 * system-status managers and installs a dialog factory and a crash handler. The order manager is
 * created before the download manager because the latter takes it as a constructor argument.
 * Components reach three of the managers through getters, and onTerminate destroys the managers
 * and notifies the SDK.
 */
package com.garvezo.openx.application;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.emagsoftware.ui.dialog.BeforeShowCallback;
import cn.emagsoftware.ui.dialog.DialogCreator;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.manager.DataBaseOpenHelper;
import com.garvezo.openx.manager.NetManager;
import com.garvezo.openx.manager.OpenSetting;
import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.manager.SystemStatusManager;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.ui.UIUtil;
import com.garvezo.openx.ui.view.AlertDialog;
import com.garvezo.openx.util.CrashHandler;
import com.garvezo.openx.util.FileUtil;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.ShareUtil;
import com.zendarel.sdk.api.MiguSdk;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EmagApplication extends Application {

    /**
     * Static, so one copy is shared across the process; isNeedSidebar starts as "0", productUrl
     * and versionUrl as empty strings, and the other three as null.
     */
    public static String isNeedSidebar = "0";
    public static String productUrl = "";
    public static String versionUrl = "";
    public static String mHelpUrl;
    public static String mPipingPathAndroid;
    public static List<String> versionInfo;
    /**
     * Built in onCreate and null before it; onTerminate also resets mOpenSetting to null, so
     * getOpenSettings can return null after that.
     */
    SimpleDownlManager mSimpleDownlManager = null;
    OrderManager mOrderManager = null;
    OpenSetting mOpenSetting;
    SystemStatusManager mSysManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag file is read off the main thread. Until this thread finishes, OpenUtil.DEBUG
        // keeps its previous value, even while the init calls below are running.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // debug logging is enabled when the flag file on the SD card contains "O"
                String content = FileUtil.readFromSD("LOG.log");
                boolean debug = false;
                if (!TextUtils.isEmpty(content)) {
                    if ("O".equals(content)) {
                        debug = true;
                    }
                }

                OpenUtil.DEBUG = debug;

            }
        }).start();

        /** strict mode*/
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());

        // The VM policy set just before this logs each leaked SQLite object and then kills the
        // process. loadLibrary throws UnsatisfiedLinkError if the native library is missing, which
        // stops startup before any init call below.
        System.loadLibrary("mg20pbase");

        // Each init receives this Application, whose context lives as long as the process.
        // EventBus.getDefault() is called only to create the default bus now instead of on first
        // use.
        ShareUtil.init(this);
        //event bus
        EventBus.getDefault();

        //资源
        ResourcesUtil.init(EmagApplication.this);

        //登录
        LoginRegisterUtil.init(this);

        //图片加载
        ImageLoaderUtil.getInstance().init(this);

        //view parser
        ViewPaserUtil.init(this);

        //网络
        NetManager.init(this);
        //数据库
        DataBaseOpenHelper.createInstance(this);

        //设置
        mOpenSetting = new OpenSetting(this);
        mOpenSetting.init();

        //order
        mOrderManager = new OrderManager();
        mOrderManager.init();

        /** create simple download manager Instance */
        mSimpleDownlManager = new SimpleDownlManager(this, mOrderManager);

        //system status manager
        SystemStatusManager.Builder builder = new SystemStatusManager.Builder(EmagApplication.this);
        //create sys manager
        mSysManager = builder.build();

        //dialog
        initDialogTheme();

        //crash handler
        initCrashHandler();

    }


    public OpenSetting getOpenSettings() {
        return mOpenSetting;
    }

    public SimpleDownlManager getDownloadManager() {
        return mSimpleDownlManager;
    }

    public OrderManager getOrderManager() {
        return mOrderManager;
    }


    /**
     * Makes dialogs requested through DialogManager come out as the app's AlertDialog. Both
     * builders below follow one order: title if given, then buttons, content and callback, then
     * fixed dismiss-button and logo settings, then show.
     */
    private void initDialogTheme() {
        DialogManager.setDialogCreator(new DialogCreator() {

            @Override
            protected Context convertThemeForViewDialog(Context c) {
                return new AlertDialog(c).getContext();
            }

            @Override
            protected Dialog showViewDialog(Context context, String title,
                                            View view, String[] buttonsText,
                                            DialogInterface.OnClickListener buttonClickListener,
                                            boolean cancelable, BeforeShowCallback callback) {
                AlertDialog ad = new AlertDialog(context);
                if (title != null) {
                    ad.setTitle(title);
                }
                boolean showContentShape = false;
                // buttonsText maps by index: 0 is positive, 1 negative and 2 neutral, and entries
                // after index 2 are ignored. A non-null array turns on the content shape even when
                // it is empty; for example, new String[0] adds no buttons but still passes true to
                // setView.
                if (buttonsText != null) {
                    showContentShape = true;
                    if (buttonsText.length >= 1) {
                        ad.setPositiveButton(buttonsText[0], buttonClickListener);
                    }
                    if (buttonsText.length >= 2) {
                        ad.setNegativeButton(buttonsText[1], buttonClickListener);
                    }
                    if (buttonsText.length >= 3) {
                        ad.setNeutralButton(buttonsText[2], buttonClickListener);
                    }
                }
                if (view != null) {
                    ad.setView(view, showContentShape);
                }
                ad.setAutoDismiss(!cancelable);
                // The callback runs after title, buttons and content are set but before
                // showWrapContent, so it can still change the dialog; the two settings that follow
                // it overwrite any dismiss-button or logo change it makes.
                if (callback != null) {
                    callback.onBeforeShow(ad);
                }
                ad.setDisMissButton(true);
                ad.setShowLogo(false);
                ad.showWrapContent();
                return ad;
            }

            @Override
            protected Dialog showProgressDialog(Context context, String title,
                                                String msg, String[] buttonsText,
                                                DialogInterface.OnClickListener buttonClickListener,
                                                boolean cancelable, BeforeShowCallback callback) {
                // Only msg reaches the progress dialog, with false as the third argument; the
                // title, buttons, cancelable flag and callback passed in do not change it.
                return UIUtil.showProgressDialog(context, msg, false);
            }

            @Override
            protected Dialog showAlertDialog(Context context, String title,
                                             String msg, String[] buttonsText,
                                             DialogInterface.OnClickListener buttonClickListener,
                                             boolean cancelable, BeforeShowCallback callback) {

                AlertDialog ad = new AlertDialog(context);
                if (title != null) {
                    ad.setTitle(title);
                }
                boolean showShape = false;
                if (buttonsText != null) {
                    showShape = true;
                    if (buttonsText.length >= 1) {
                        ad.setPositiveButton(buttonsText[0], buttonClickListener);
                    }
                    if (buttonsText.length >= 2) {
                        ad.setNegativeButton(buttonsText[1], buttonClickListener);
                    }
                    if (buttonsText.length >= 3) {
                        ad.setNeutralButton(buttonsText[2], buttonClickListener);
                    }
                }
                if (msg != null) {
                    // The message goes into a TextView inflated from the alertdialog_msg layout
                    // with no parent, padded 60 left, 80 top, 40 right and 80 bottom in pixels.
                    // When msg is null the dialog gets no content view.
                    TextView tv = (TextView) LayoutInflater.from(
                            ad.getContext()).inflate(
                            ResourcesUtil.getLayout("alertdialog_msg"),
                            null);
                    tv.setPadding(60, 80, 40, 80);
                    tv.setText(msg);
                    ad.setView(tv, showShape);
                }
                ad.setAutoDismiss(!cancelable);
                if (callback != null) {
                    callback.onBeforeShow(ad);
                }
                ad.setDisMissButton(true);
                ad.setShowLogo(false);
                ad.showWrapContent();
                return ad;

            }
        });
    }

    /**
     * Sets the handler on the calling thread only. Called from onCreate, that is the main thread,
     * so exceptions on other threads, such as the flag reader started earlier, go to their own or
     * the default handler.
     */
    public void initCrashHandler() {
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public void onTerminate() {

        if (mSysManager != null) {
            mSysManager.destroy();
        }

        if (mSimpleDownlManager != null) {
            mSimpleDownlManager.destroy(this);
        }
        if (mOrderManager != null) {
            mOrderManager.destroy();
        }

        if (mOpenSetting != null) {
            mOpenSetting.destroy();
            mOpenSetting = null;
        }

        MiguSdk.exitApp(getApplicationContext());

        super.onTerminate();
    }

}
